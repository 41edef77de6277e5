/*
 * Shows a side menu of circles near the user, lets the user join or leave one by tapping it, and
 * filters the list by name from a search box. getCircles posts the user id and coordinates, then
 * splits the reply into nearby and trending lists. itemList, which the adapter displays, is
 * rebuilt as: joined circle (if any), first section row, nearby circles, second section row,
 * trending circles. Taps go through changeCircle to joinCircle or exitCircle, which move circles
 * in and out of the joined slot, mirror this into the search lists while a query is active, and
 * push the new state to SharedData.
 */
package com.weltaren.spootr2.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltaren.spootr2.R;
import com.weltaren.spootr2.common.SharedData;
import com.weltaren.spootr2.listAdapter.CircleListAdapter;
import com.weltaren.spootr2.model.Circle;

import java.util.ArrayList;

import net.louislam.android.L;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeftMenuView extends RelativeLayout{
    private Context context;
    /**
     * Sent with every request; latitude and longitude are replaced by loadData before a reload.
     */
    private int nUserId;
    private Float latitude, longitude;

    private ListView listView;
    private SearchView searchView;

    private ProgressDialog loadingDialog;

    private CircleListAdapter adapter;
    /**
     * itemList is the one list object handed to the adapter, so every rebuild clears and refills
     * it in place. suggestList and trendingList keep the full, unfiltered server results.
     */
    private ArrayList<Circle> itemList, suggestList, trendingList;

    /**
     * myCircle is the joined circle shown above everything else, or null when none is joined. The
     * two section objects are built once and reused as the separators in every rebuild.
     */
    private Circle myCircle, section1, section2;

    /**
     * Set by the search box; joinCircle and exitCircle read it to decide whether to rebuild from
     * the filtered lists or the full ones.
     */
    private boolean isSearching;
    /**
     * Filtered copies of the lists above, valid only for the last keyword passed to
     * refreshSearchResult.
     */
    private ArrayList<Circle> searchSuggestList, searchTrendingList;
    private Circle searchMyCircle;

    /**
     * Called only after the server confirms a join or an exit and the list has been rebuilt.
     */
    public interface LeftMenuListener {
        void onCircleChanged();
    }

    private LeftMenuListener menuListener;

    /**
     * The layout is inflated into this view itself, and the list starts with only the joined
     * circle and the two section rows until getCircles fills it.
     */
    public LeftMenuView(Context _context, int _userId, Float _latitude, Float _longitude) {
        super(_context);

        this.context = _context;
        this.nUserId = _userId;
        this.latitude = _latitude;
        this.longitude = _longitude;

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.left_menu, this);

        this.listView = (ListView)view.findViewById(R.id.listview_leftmenu);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes itemList directly; this matches the adapter's rows only
                // because every rebuild refills this same list object.
                Circle item = itemList.get(position);
                changeCircle(item);
            }
        });

        this.searchView = (SearchView)view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                // Any non-empty keyword switches to the filtered view. An empty one, for example
                // after the query is cleared, restores the full list.
                if (keyword.length() != 0) {
                    isSearching = true;
                    refreshSearchResult(keyword);
                } else {
                    isSearching = false;
                    refreshListView();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                if (keyword.length() != 0) {
                    isSearching = true;
                    refreshSearchResult(keyword);
                } else {
                    isSearching = false;
                    refreshListView();
                }
                return true;
            }
        });

        itemList = new ArrayList<Circle>();
        suggestList = new ArrayList<Circle>();
        trendingList = new ArrayList<Circle>();
        searchSuggestList = new ArrayList<Circle>();
        searchTrendingList = new ArrayList<Circle>();

        section1 = new Circle("Circles Near You", true);
        section2 = new Circle("Trending Topics", true);

        // Starts from the circle already stored in SharedData, so a circle joined earlier stays at
        // the top after the menu is recreated.
        myCircle = SharedData.getInstance().getMyCircle();
        if (myCircle != null) {
            itemList.add(myCircle);
        }
        itemList.add(section1);
        itemList.add(section2);

        adapter = new CircleListAdapter(context, 0, itemList);
        listView.setAdapter(adapter);

        // Runs only after the adapter is attached, so the response can update it.
        getCircles();
    }

    /**
     * Replaces the stored coordinates and reloads, which discards the current list and any search
     * filtering shown.
     */
    public void loadData(Float _latitude, Float _longitude) {
        this.latitude = _latitude;
        this.longitude = _longitude;

        getCircles();
    }

    /**
     * Section rows ignore taps; otherwise a tap toggles membership, leaving a joined circle and
     * joining any other.
     */
    private void changeCircle(Circle item) {
        if (!item.isHeader()) {
            if (item.isJoined()) {
                exitCircle(item);
            } else {
                joinCircle(item);
            }
        }
    }

    /**
     * Filters the joined circle and both cached lists by name, then rebuilds itemList in the usual
     * order. Both section rows are always kept, even when a section has no matches.
     */
    private void refreshSearchResult(String keyword) {
        this.itemList.clear();

        this.searchMyCircle = null;
        this.searchSuggestList.clear();
        this.searchTrendingList.clear();

        // Matching is a case-insensitive substring test; for example, keyword "CoF" matches
        // "#coffee" because both sides are lowercased.
        if (myCircle != null && myCircle.getStrName().toLowerCase().contains(keyword.toLowerCase())) {
            this.searchMyCircle = myCircle;
        }
        for (int i = 0; i < suggestList.size(); i++) {
            Circle item = suggestList.get(i);
            if (item.getStrName().toLowerCase().contains(keyword.toLowerCase())) {
                this.searchSuggestList.add(item);
            }
        }
        for (int i = 0; i < trendingList.size(); i++) {
            Circle item = trendingList.get(i);
            if (item.getStrName().toLowerCase().contains(keyword.toLowerCase())) {
                this.searchTrendingList.add(item);
            }
        }

        if (searchMyCircle != null) {
            itemList.add(searchMyCircle);
        }
        itemList.add(section1);
        itemList.addAll(searchSuggestList);
        itemList.add(section2);
        itemList.addAll(searchTrendingList);

        adapter.updateResults(itemList);
    }

    /**
     * Rebuilds the unfiltered list from the cached server results without a network call.
     */
    private void refreshListView() {
        itemList.clear();

        if (myCircle != null) {
            itemList.add(myCircle);
        }
        itemList.add(section1);
        itemList.addAll(suggestList);
        itemList.add(section2);
        itemList.addAll(trendingList);

        adapter.updateResults(itemList);
    }

    /**
     * Shows a progress dialog, posts the location query, and on a 200 status replaces both cached
     * lists and the displayed list. On any other status, a parse error or a failure, the lists are
     * left as they were and only the dialog is dismissed.
     */
    private void getCircles() {
        this.loadingDialog = L.progressDialog(context, "please wait...");

        final SharedData sharedData = SharedData.getInstance();
        RequestParams params = new RequestParams();
        params.put("action", "getCirclesByLocation");
        params.put("user_id", this.nUserId);
        params.put("latitude", this.latitude);
        params.put("longitude", this.longitude);

        sharedData.httpClient.post(context, "http://api-host.example/api/db_api_v2.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String str = new String(bytes, "UTF-8");
                    JSONArray array = new JSONArray(str);
                    // The reply is a JSON array whose first element carries the status and whose
                    // second holds the circle objects.
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equals("200")) {
                        itemList.clear();
                        suggestList.clear();
                        trendingList.clear();

                        JSONArray results = array.getJSONArray(1);
                        for (int idx = 0; idx < results.length(); idx++) {
                            JSONObject item = results.getJSONObject(idx);
                            int nId = item.getInt("id");
                            // A "#" is prefixed to each name; for example, server name "coffee"
                            // becomes "#coffee", which is also the text the search matches
                            // against.
                            String name = String.format("#%s", item.getString("name"));
                            int userCount = item.getInt("user_count");
                            // A circle_type of 1 sends a circle to the trending list; every other
                            // value sends it to the nearby list.
                            boolean isTrending = item.getInt("circle_type") == 1;

                            Circle circle = new Circle(nId, name, userCount, false, isTrending);
                            if (isTrending) {
                                trendingList.add(circle);
                            } else {
                                suggestList.add(circle);
                            }
                        }
                        // Shares the new lists through the SharedData singleton so other code sees
                        // the same objects this view displays.
                        sharedData.setSuggestCircles(suggestList);
                        sharedData.setTrendingCircles(trendingList);

                        if (myCircle != null) {
                            itemList.add(myCircle);
                        }
                        itemList.add(section1);
                        itemList.addAll(suggestList);
                        itemList.add(section2);
                        itemList.addAll(trendingList);

                        adapter.updateResults(itemList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so the dialog is dismissed even when parsing throws.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to join the circle. On a 200 status, any previously joined circle goes back
     * into its list, and the new one takes the top slot.
     */
    private void joinCircle(final Circle item) {
        this.loadingDialog = L.progressDialog(context, "please wait...");

        final SharedData sharedData = SharedData.getInstance();
        RequestParams params = new RequestParams();
        params.put("action", "joinCircle");
        params.put("user_id", this.nUserId);
        params.put("circle_id", item.getnId());

        sharedData.httpClient.post(context, "http://api-host.example/api/db_api_v2.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String str = new String(bytes, "UTF-8");
                    JSONArray array = new JSONArray(str);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equals("200")) {
                        itemList.clear();

                        if (myCircle != null) {
                            // The old circle is returned to the list matching its trending flag
                            // with one fewer member; for example, a count of 7 becomes 6.
                            myCircle.setIsJoined(false);
                            myCircle.setnUserCount(myCircle.getnUserCount() - 1);

                            if (myCircle.isTrending()) {
                                trendingList.add(myCircle);
                            } else {
                                suggestList.add(myCircle);
                            }
                        }

                        // The tapped circle becomes the joined one with one more member, for
                        // example 5 becomes 6, and is then removed from its list by object
                        // identity so it is not shown twice.
                        myCircle = item;
                        myCircle.setIsJoined(true);
                        myCircle.setnUserCount(item.getnUserCount() + 1);

                        if (item.isTrending()) {
                            trendingList.remove(item);
                        } else {
                            suggestList.remove(item);
                        }

                        // While searching, the same swap is applied to the filtered lists, so the
                        // rebuilt list stays filtered by the current keyword.
                        if (isSearching) {
                            if (searchMyCircle != null) {
                                searchMyCircle.setIsJoined(false);

                                if (searchMyCircle.isTrending()) {
                                    searchTrendingList.add(searchMyCircle);
                                } else {
                                    searchSuggestList.add(searchMyCircle);
                                }
                            }

                            searchMyCircle = item;
                            searchMyCircle.setIsJoined(true);
                            myCircle = searchMyCircle;

                            if (item.isTrending()) {
                                searchTrendingList.remove(item);
                            } else {
                                searchSuggestList.remove(item);
                            }

                            itemList.add(searchMyCircle);
                            itemList.add(section1);
                            itemList.addAll(searchSuggestList);
                            itemList.add(section2);
                            itemList.addAll(searchTrendingList);

                        } else {
                            itemList.add(myCircle);
                            itemList.add(section1);
                            itemList.addAll(suggestList);
                            itemList.add(section2);
                            itemList.addAll(trendingList);
                        }



                        // Stores the new joined circle and both lists in SharedData before the
                        // listener runs, so the listener sees the updated state.
                        sharedData.setMyCircle(myCircle);
                        sharedData.setSuggestCircles(suggestList);
                        sharedData.setTrendingCircles(trendingList);

                        adapter.updateResults(itemList);

                        if (menuListener != null) {
                            menuListener.onCircleChanged();
                        }

                    }
                } catch (Exception e) {
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to leave the circle. On a 200 status, the joined slot is cleared, and the
     * circle returns to its list with one fewer member.
     */
    private void exitCircle(final Circle item) {
        this.loadingDialog = L.progressDialog(context, "please wait...");

        final SharedData sharedData = SharedData.getInstance();
        RequestParams params = new RequestParams();
        params.put("action", "exitCircle");
        params.put("user_id", this.nUserId);
        params.put("circle_id", item.getnId());

        sharedData.httpClient.post(context, "http://api-host.example/api/db_api_v2.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String str = new String(bytes, "UTF-8");
                    JSONArray array = new JSONArray(str);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    if (status.equals("200")) {
                        itemList.clear();

                        // Both joined slots are cleared, so every rebuild below starts at the
                        // first section row.
                        myCircle = null;
                        searchMyCircle = null;

                        item.setIsJoined(false);
                        item.setnUserCount(item.getnUserCount() - 1);

                        if (item.isTrending()) {
                            trendingList.add(item);
                        } else {
                            suggestList.add(item);
                        }

                        // While searching, the left circle is also added back to the matching
                        // filtered list, without testing it against the keyword.
                        if (isSearching) {

                            if (item.isTrending()) {
                                searchTrendingList.add(item);
                            } else {
                                searchSuggestList.add(item);
                            }

                            itemList.add(section1);
                            itemList.addAll(searchSuggestList);
                            itemList.add(section2);
                            itemList.addAll(searchTrendingList);

                        } else {
                            itemList.add(section1);
                            itemList.addAll(suggestList);
                            itemList.add(section2);
                            itemList.addAll(trendingList);
                        }

                        // Passes null as the joined circle, so SharedData also records that none
                        // is joined.
                        sharedData.setMyCircle(myCircle);
                        sharedData.setSuggestCircles(suggestList);
                        sharedData.setTrendingCircles(trendingList);

                        adapter.updateResults(itemList);

                        if (menuListener != null) {
                            menuListener.onCircleChanged();
                        }

                    }
                } catch (Exception e) {
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                loadingDialog.dismiss();
            }
        });
    }

    public void setOnMenuListener(LeftMenuListener listener) {
        this.menuListener = listener;
    }
}
