package com.youku.playerservice.data;

public class StreamType {
    public int code;
    public int level;

    public StreamType(int code, int level) {
        this.code = code;
        this.level = level;
    }


    /**
     * Maps a numeric quality code to a shared StreamType instance. Code 3 and any unlisted
     * code fall back to tierTwo, the same as code 2.
     */
    public static StreamType fromCode(int code) {
        switch (code) {
            case 0:
                return StreamSelector.tierFour;
            case 1:
                return StreamSelector.tierThree;
            case 2:
                return StreamSelector.tierTwo;
            case 4:
                return StreamSelector.tierFive;
            case 5:
                return StreamSelector.tierOne;
            case 99:
                return StreamSelector.tierDolby;
            default:
                return StreamSelector.tierTwo;
        }
    }
}
