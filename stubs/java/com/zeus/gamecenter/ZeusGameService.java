// Stand-in for the game platform SDK's game center (com.zeus): recommended games come only from what
// a test gives; with none, the load fails.
package com.zeus.gamecenter;

import android.content.Context;

import com.zeus.gamecenter.data.recommend.LoadRecommendDataCallback;
import com.zeus.gamecenter.data.recommend.RecommendGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZeusGameService {
    public static final int ERROR_NO_DATA = 1;
    private static final ZeusGameService INSTANCE = new ZeusGameService();
    private final Map<Integer, List<RecommendGame>> games = new HashMap<>();

    public static ZeusGameService getInstance(Context context) {
        return INSTANCE;
    }

    public void loadRecommendGameDatas(int type, LoadRecommendDataCallback callback) {
        List<RecommendGame> list;
        synchronized (games) {
            list = games.get(type);
        }
        if (list == null || list.isEmpty()) {
            callback.onFaild(ERROR_NO_DATA, "no recommended game of type " + type);
        } else {
            callback.onSuccess(new ArrayList<>(list));
        }
    }

    /**
     * What a test sets: the games of one kind of recommendation.
     */
    public void setRecommendGames(int type, List<RecommendGame> list) {
        synchronized (games) {
            games.put(type, list);
        }
    }
}
