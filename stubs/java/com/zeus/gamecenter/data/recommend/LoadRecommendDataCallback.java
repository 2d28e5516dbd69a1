// Stand-in for the game platform SDK (com.zeus): the answer of a recommendation load.
package com.zeus.gamecenter.data.recommend;

import java.util.List;

public interface LoadRecommendDataCallback {
    void onSuccess(List<RecommendGame> data);

    void onFaild(int code, String msg);
}
