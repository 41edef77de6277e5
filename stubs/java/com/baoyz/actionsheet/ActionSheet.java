// Stand-in for the action sheet library, which is not served: shows its buttons as a dialog list.
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

public class ActionSheet {
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);
        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * This stub ignores the fragment manager and shows an AlertDialog list, unlike the library,
     * which shows its sheet as a fragment through that manager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private Context context;
        private String cancelTitle;
        private String[] otherTitles;
        private boolean cancelable;
        private ActionSheetListener listener;

        Builder(Context _context) {
            this.context = _context;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean _cancelable) {
            this.cancelable = _cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener _listener) {
            this.listener = _listener;
            return this;
        }

        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            final boolean[] clicked = new boolean[1];
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setItems(otherTitles, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            clicked[0] = true;
                            listener.onOtherButtonClick(sheet, which);
                        }
                    })
                    .setNegativeButton(cancelTitle, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface d) {
                            listener.onDismiss(sheet, !clicked[0]);
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return sheet;
        }
    }
}
