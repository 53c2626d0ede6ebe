/*
 * Constant groups for History.result and History.honor: Result covers -1 loss, 0 tie, 1 win and 2
 * escape, and Honor covers 0 none, 1 MVP and 2 first knife.
 */
package com.lorvelix.network.http.data.result;

public class HistoryCodes {

    public static class Result {
        /**
         * 失败 输
         */
        public static final int FAILED = -1;
        /**
         * 平局
         */
        public static final int TIE = 0;
        /**
         * 赢
         */
        public static final int WIN = 1;
        /**
         * 逃跑
         */
        public static final int ESCAPE = 2;
    }

    /**
     * History.honor is an int array, so one record can hold several of these codes.
     */
    public static class Honor {
        /**
         * 无勋章
         */
        public static final int NONE = 0;
        /**
         * MVP
         */
        public static final int MVP = 1;
        /**
         * 先刀
         */
        public static final int FIRST_KNIFE = 2;
    }
}
