/*
 * Declares fixed int space ids, the kind of value that the tracking observer's pageSpaceId
 * parameters take.
 */
package com.yahoo.mobile.client.share;

/**
 * Space ids used for tracking.
 */
public class SpaceId {

    /**
     * These are compile-time constants, so Java inlines them into the classes that use them;
     * changing a value means recompiling those classes too.
     */
    public static final int LastMin = 2143762399;

    public static final int Main = 2143762400;
    public static final int MyAuctions = 2143762401;
    public static final int MyFavorites = 2143762402;
    public static final int Search = 2143762403;

    public static final int Setting = 2143762404;

    /**
     * Watchlist and Category are declared out of numeric order, and 2143762405 is not assigned
     * here, so each name's value counts, not its position.
     */
    public static final int Watchlist = 2143762407;
    public static final int Category = 2143762406;

    public static final int Bidding = 2143762408;
    public static final int Closed = 2143762409;

    public static final int Lost = 2143762410;
    public static final int Selling = 2143762411;
    public static final int Sold = 2143762412;
    public static final int Winning = 2143762413;

    public static final int Games = 2143762414;
    public static final int Mobile = 2143762415;
    public static final int Sports = 2143762416;
    public static final int Old = 2143762417;
    public static final int Car = 2143762418;
    public static final int Others = 2143762419;
    public static final int Live = 2143762420;
    public static final int Clothes = 2143762421;
    public static final int Toy = 2143762422;
    public static final int Travel = 2143762423;
    public static final int Book = 2143762424;
    public static final int Health = 2143762425;
    public static final int Office = 2143762426;
    public static final int Computer = 2143762427;
    public static final int AV = 2143762428;
    public static final int Music = 2143762429;
    public static final int Jewel = 2143762430;
    public static final int AdvSearch = 2143762431;

    public static final int Sempty = 2143762432;
    public static final int Bidconfirm = 2143762433;
    public static final int Qanda = 2143762434;

    /**
     * Android and NotificationInbox fall below the run that starts at LastMin, and ItemDetail lies
     * far above it, so the ids do not form one contiguous range.
     */
    public static final int Android = 2143762309;

    public static final int NotificationInbox = 2143762398;

    /**
     * Item Detail Page
     */
    public static final int ItemDetail = 2146038879;
}
