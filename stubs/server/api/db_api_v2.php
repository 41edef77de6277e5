<?php
// Stand-in for the service's API (db_api_v2.php), which can't be had here: a small working replacement,
// run by PHP's built-in server (php -S 127.0.0.1:80 -t stubs/server). POST form, field "action";
// every answer is a JSON array whose first item is {"status": "..."}. State is one JSON file:
// $SPOOTR_DATA, else spootr-api.json in the system's temp folder; uploads go in a folder beside it.

const RADIUS_KM = 50;
const MAX_IMAGE = 2 * 1024 * 1024;

$file = getenv('SPOOTR_DATA') ?: sys_get_temp_dir() . '/spootr-api.json';
$fp = fopen($file, 'c+');
flock($fp, LOCK_EX);
$db = json_decode(stream_get_contents($fp), true) ?: [
    'next_id' => 1,
    'circles' => [
        ['id' => 1, 'name' => 'coffee', 'latitude' => 52.52, 'longitude' => 13.405, 'circle_type' => 0],
        ['id' => 2, 'name' => 'running', 'latitude' => 52.50, 'longitude' => 13.45, 'circle_type' => 0],
        ['id' => 3, 'name' => 'surfing', 'latitude' => 37.77, 'longitude' => -122.42, 'circle_type' => 0],
        ['id' => 4, 'name' => 'news', 'latitude' => 0, 'longitude' => 0, 'circle_type' => 1],
        ['id' => 5, 'name' => 'music', 'latitude' => 0, 'longitude' => 0, 'circle_type' => 1],
    ],
    'members' => [],
    'posts' => [],
];

function answer($status, ...$items) {
    header('Content-Type: application/json');
    echo json_encode(array_merge([['status' => (string) $status]], $items));
}

function km($circle, $lat, $lon) {
    $dLat = deg2rad($lat - $circle['latitude']);
    $dLon = deg2rad($lon - $circle['longitude']);
    $a = sin($dLat / 2) ** 2 + cos(deg2rad($circle['latitude'])) * cos(deg2rad($lat)) * sin($dLon / 2) ** 2;
    return 6371 * 2 * asin(min(1, sqrt($a)));
}

function circle($db, $id) {
    foreach ($db['circles'] as $c) {
        if ($c['id'] == $id) return $c;
    }
    return null;
}

function post_index($db, $id) {
    foreach ($db['posts'] as $i => $p) {
        if ($p['id'] == $id) return $i;
    }
    return -1;
}

function view($db, $p, $user) {
    $row = [
        'id' => $p['id'], 'post_time' => $p['post_time'], 'circle_id' => $p['circle_id'], 'user_id' => $p['user_id'],
        'name' => circle($db, $p['circle_id'])['name'] ?? '', 'content' => $p['content'],
        'like_count' => count($p['likes']), 'comment_count' => count($p['comments']),
        'like_type' => $p['likes'][$user] ?? 0,
        'is_commented' => in_array($user, array_column($p['comments'], 'user_id')) ? 1 : 0,
        'image_name' => $p['image_name'],
    ];
    $sums = array_count_values(array_values($p['likes']));
    for ($t = 1; $t <= 6; $t++) $row["like{$t}_sum"] = $sums[$t] ?? 0;
    return $row;
}

$r = $_POST;
$user = (int) ($r['user_id'] ?? 0);
$i = post_index($db, $r['post_id'] ?? 0);
$now = gmdate('Y-m-d H:i:s');
$changed = true;

switch ($r['action'] ?? '') {
    case 'getCirclesByLocation':
        $counts = array_count_values(array_values($db['members']));
        $list = [];
        foreach ($db['circles'] as $c) {
            if ($c['circle_type'] == 1 || km($c, (float) $r['latitude'], (float) $r['longitude']) <= RADIUS_KM) {
                $list[] = ['id' => $c['id'], 'name' => $c['name'], 'user_count' => $counts[$c['id']] ?? 0, 'circle_type' => $c['circle_type']];
            }
        }
        answer(200, $list);
        $changed = false;
        break;
    case 'joinCircle':
        if (!circle($db, $r['circle_id'])) { answer(404); break; }
        $db['members'][$user] = (int) $r['circle_id'];
        answer(200);
        break;
    case 'exitCircle':
        if (($db['members'][$user] ?? 0) != $r['circle_id']) { answer(404); break; }
        unset($db['members'][$user]);
        answer(200);
        break;
    case 'getMyPosts':
        $mine = array_values(array_filter($db['posts'], fn($p) => $p['user_id'] == $user));
        usort($mine, fn($a, $b) => $b['id'] - $a['id']);
        $page = array_slice($mine, (int) $r['offset'], (int) $r['page_size']);
        answer(200, ['total_post' => count($mine)], array_map(fn($p) => view($db, $p, $user), $page));
        $changed = false;
        break;
    case 'likePost':
        $type = (int) $r['like_type'];
        if ($i < 0 || $type < 1 || $type > 6) { answer(404); break; }
        $db['posts'][$i]['likes'][$user] = $type;
        answer(200);
        break;
    case 'dislikePost':
        if ($i < 0) { answer(404); break; }
        unset($db['posts'][$i]['likes'][$user]);
        answer(200);
        break;
    case 'deletePost':
        if ($i < 0) { answer(404); break; }
        array_splice($db['posts'], $i, 1);
        answer(200);
        break;
    case 'addPost':
        if (!circle($db, $r['circle_id'] ?? 0)) { answer(404); break; }
        $image = '';
        if (!empty($r['is_attached'])) {
            $f = $_FILES['upload'] ?? ['error' => UPLOAD_ERR_NO_FILE, 'size' => 0];
            if (in_array($f['error'], [UPLOAD_ERR_INI_SIZE, UPLOAD_ERR_FORM_SIZE]) || $f['size'] > MAX_IMAGE) { answer(300); break; }
            $dir = dirname($file) . '/spootr-uploads';
            $image = $db['next_id'] . '_' . basename($f['name'] ?? '');
            if ($f['error'] !== UPLOAD_ERR_OK || !(is_dir($dir) || mkdir($dir)) || !move_uploaded_file($f['tmp_name'], "$dir/$image")) { answer(400); break; }
        }
        $db['posts'][] = ['id' => $db['next_id']++, 'user_id' => $user, 'circle_id' => (int) $r['circle_id'], 'content' => $r['content'],
            'post_time' => $now, 'image_name' => $image, 'likes' => [], 'comments' => []];
        answer(200);
        break;
    case 'editPost':
        if ($i < 0) { answer(404); break; }
        $db['posts'][$i]['content'] = $r['content'];
        answer(200);
        break;
    case 'getComments':
        if ($i < 0) { answer(404); break; }
        answer(200, $db['posts'][$i]['comments']);
        $changed = false;
        break;
    case 'addComment':
        if ($i < 0) { answer(404); break; }
        $db['posts'][$i]['comments'][] = ['id' => $db['next_id']++, 'user_id' => $user, 'content' => $r['content'], 'comment_time' => $now];
        answer(200);
        break;
    default:
        answer(400);
        $changed = false;
}

if ($changed) {
    ftruncate($fp, 0);
    rewind($fp);
    fwrite($fp, json_encode($db));
}
flock($fp, LOCK_UN);
