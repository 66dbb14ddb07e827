/*
 * Collects the string names used as preference keys and as extra or parameter names.
 * AuctionApplication reads and writes token, username, prompt, appPromptId, the noti* flags,
 * lastestBuyTime, lastestSellTime and noticTag through them. Each value is the same text as its
 * field name.
 */
package com.gt.yahoo.auctions;

public class Key {


    public static final String sortBy = "sortBy";
    public static final String sortMode = "sortMode";

    public static final String imgList = "imgList";
    public static final String attribute = "attribute";
    public static final String yCookie = "yCookie";
    public static final String bCookie = "bCookie";
    public static final String tCookie = "tCookie";
    public static final String content = "content";
    public static final String count = "count";
    public static final String filePath = "filePath";
    public static final String crumb = "crumb";
    public static final String catName = "catName";
    public static final String catid = "catid";
    public static final String start = "start";
    /**
     * Persisted keys: changing the text makes values saved under the old name unreachable.
     */
    public static final String token = "token";
    public static final String username = "username";
    public static final String password = "password";
    /**
     * Used only as a prefix. AuctionApplication appends an underscore, the version and the id, as
     * in prompt_2.1_5.
     */
    public static final String prompt = "prompt";
    public static final String position = "position";
    public static final String pattern = "pattern";
    /**
     * Holds the id of the last recorded update prompt. A value above zero switches
     * isPromptUpdateBefore to per-version lookups.
     */
    public static final String appPromptId = "appPromptId";



    /**
     * Boolean flags, one for each Constant.NOTIFICATION_TYPE code. getSetting reads a missing flag
     * as false.
     */
    public static final String notiNCC = "notiNCC";
    public static final String notiNRA = "notiNRA";
    public static final String notiNRR = "notiNRR";
    public static final String notiNOB = "notiNOB";

    public static final String notiNBI = "notiNBI";
    public static final String notiNBC = "notiNBC";
    public static final String notiNBM = "notiNBM";
    public static final String notiNWL = "notiNWL";

    public static final String notiNCN = "notiNCN";
    public static final String notiNAN = "notiNAN";
    public static final String notiNNW = "notiNNW";
    public static final String notiNQA = "notiNQA";

    /**
     * Long values per role. getLastestTime falls back to the current time in seconds when one is
     * absent.
     */
    public static final String lastestBuyTime = "lastestBuyTime";
    public static final String lastestSellTime = "lastestSellTime";
    /**
     * Extra name for the tag that sendNotification puts on the intent for MainActivity.
     */
    public static final String noticTag = "noticTag";
    public static final String bidPrice = "bidPrice";
    public static final String bidType = "bidType";
    public static final String description = "description";
    public static final String qid = "qid";
    public static final String aid = "aid";
    public static final String minprice = "minprice";
    public static final String maxprice = "maxprice";
    //Yahoo统计URL参数
    public static final String uloc0 = "uloc0";
}
