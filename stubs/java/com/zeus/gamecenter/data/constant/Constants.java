// Stand-in for the game platform SDK (com.zeus): the kinds of recommendation.
package com.zeus.gamecenter.data.constant;

public final class Constants {
    public static final int RECOMMEND_TYPE_MAIN = 1;
    public static final int RECOMMEND_TYPE_GALLERY = 2;

    private Constants() {
    }
}
