/*
 * A data holder with no behavior beyond its constructor: parsers fill its public fields and
 * callers read them directly, with no validation or conversion. Counts, dates and flags all stay
 * as the server's text, so a number such as likesCount has to be parsed by the reader. A field
 * that was never set is "" rather than null.
 */
package com.raltelin.multichat.session;

/**
 * One feed post, as FeedListParser and FeedDetailParser read it from the args record and as the
 * feeds tables store it. Every text field starts as an empty string, so the "t" flag checks of
 * fields that a record layout does not carry read false.
 */
public class FeedEntry extends ParsedResult
{
    /**
     * The Scope passed to the constructor; it is final and package-private, so only code in the
     * session package can read it.
     */
    final Scope scope;

    public String feedId;
    public String userId;
    public String wallOwner;
    public String userName;
    public String userType;
    public String text;
    public String textComplete;
    public String date;
    public String timestamp;
    public String inReplyTo;
    /**
     * Counts are kept as text, and an entry whose record lacks them keeps "". Integer.parseInt("")
     * throws NumberFormatException, so a reader has to check for empty before converting.
     */
    public String likesCount;
    public String sharesCount;
    public String commentsCount;
    public String replyCount;
    public String withTagCount;
    public String feedType;
    public String link;
    public String pictureId;
    public String pictureUserId;
    public String userArroba;
    public String liked;
    public String moreComments;
    public String postWallOwnerId;
    public String postWallOwnerName;
    public String postWallOwnerType;
    public String favorited;
    public String favoritedState;
    public String truncated;
    public String linkTruncated;
    public String secondLinkTruncated;
    public String userCanShare;
    public String retweeted;
    public String photoCount;
    public String source;
    public String privacy;
    public String status;
    public String description;

    /**
     * Sets every text field to "", so readers can call methods such as equals or length on any
     * field without a null check.
     */
    public FeedEntry(Scope initScope)
    {
        scope = initScope;

        feedId = "";
        userId = "";
        wallOwner = "";
        userName = "";
        userType = "";
        text = "";
        textComplete = "";
        date = "";
        timestamp = "";
        inReplyTo = "";
        likesCount = "";
        sharesCount = "";
        commentsCount = "";
        replyCount = "";
        withTagCount = "";
        feedType = "";
        link = "";
        pictureId = "";
        pictureUserId = "";
        userArroba = "";
        liked = "";
        moreComments = "";
        postWallOwnerId = "";
        postWallOwnerName = "";
        postWallOwnerType = "";
        favorited = "";
        favoritedState = "";
        truncated = "";
        linkTruncated = "";
        secondLinkTruncated = "";
        userCanShare = "";
        retweeted = "";
        photoCount = "";
        source = "";
        privacy = "";
        status = "";
        description = "";
    }
}
