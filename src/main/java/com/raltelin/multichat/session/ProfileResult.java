package com.raltelin.multichat.session;

/**
 * One profile, as ProfileHandler reads it from a profileInfo args record and as the profile
 * table stores it. Fields that the record layout does not carry stay null.
 */
public class ProfileResult extends ParsedResult
{
    final Scope scope;

    public String userId;
    public String userName;
    public String userType;
    public String screenName;
    public String gender;
    public String birthday;
    public String picHash;
    public String defaultPic;
    public String location;
    public String work;
    public String followers;
    public String statusesCount;
    public String friends;
    public String category;
    public String isFriend;
    public String isFollower;
    public String isFollowing;

    public ProfileResult(Scope initScope)
    {
        scope = initScope;

        userId = null;
        userName = null;
        userType = null;
        screenName = null;
        gender = null;
        birthday = null;
        picHash = null;
        defaultPic = null;
        location = null;
        work = null;
        followers = null;
        statusesCount = null;
        friends = null;
        category = null;
        isFriend = null;
        isFollower = null;
        isFollowing = null;
    }
}
