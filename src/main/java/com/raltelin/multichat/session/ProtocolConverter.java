/*
 * Converts between session model objects and the server's text in both directions. serialize finds
 * the REQUESTS row for a request code and builds one XML element by reading the model's public
 * fields through reflection, so renaming a model field makes its attribute disappear from
 * requests. parseMessage splits off the pipe header and runs a fresh namespace-aware SAX parser
 * over the rest, using the handler that handlerFor picks. It then stamps the header's service id
 * onto the handler's result. Request codes and reply codes are separate numberings: 9 is signUp in
 * REQUESTS but the init reply in handlerFor.
 */
package com.raltelin.multichat.session;

import android.text.TextUtils;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * Converts between the session models and the server's text. A request is one XML element with
 * single-quoted attributes; a reply is "F1F2|SVC|<xml/>" and its XML goes to the SAX handler that
 * answers the reply code.
 */
public class ProtocolConverter
{
    /**
     * One row per request code: the code, the element name, then the attributes. "size=role"
     * writes the field role as the attribute size; a bare name uses the field of that name. Null
     * fields are left out, and a list is written comma-separated.
     */
    private static final String[][] REQUESTS = {
        { "2", "init", "deviceKey=label", "locale=icon", "mode=priority" },
        { "6", "login", "user", "password", "secret", "token", "secureLogin", "authType=authMethod", "version", "presenceCode", "deviceId", "appVersion" },
        { "7", "logout" },
        { "9", "signUp" },
        { "10", "profilePic" },
        { "11", "authDeny", "userName", "chatId", "displayName" },
        { "12", "addContact", "userName", "firstName", "groupName" },
        { "13", "removeContact", "userName", "firstName" },
        { "16", "modifyProfile", "name", "statusText=type2", "status=limit" },
        { "17", "profilePicInfo", "fileName", "size" },
        { "18", "profilePicData", "data" },
        { "19", "inviteContact", "contactId" },
        { "20", "sendMessage", "contactId", "chatId", "syncId", "message", "usr=displayName" },
        { "21", "setPresence", "presence=limit", "status=type2" },
        { "22", "leaveChat", "chatId" },
        { "36", "fileSend", "chatId", "syncId", "fileName", "fileSize" },
        { "37", "fileUpload", "chatId", "syncId", "transferId" },
        { "38", "fileData", "chatId", "syncId", "transferId", "data" },
        { "39", "fileTransferAccept", "chatId", "syncId", "transferId" },
        { "40", "fileTransferDeny", "chatId", "syncId", "transferId" },
        { "41", "fileTransferCancel", "chatId", "syncId", "transferId" },
        { "42", "syncContacts", "syncId=role" },
        { "43", "authAccept", "userName", "firstName", "groupName" },
        { "45", "contractOptions" },
        { "46", "contractRetrieve", "id=name" },
        { "47", "privacyUrl" },
        { "48", "post", "text=email", "wallOwnerId=name" },
        { "49", "userFeeds", "userId=name" },
        { "51", "userProfile", "userId=name", "userType=email" },
        { "52", "feedDetail", "feedId=role", "wallOwnerId=name" },
        { "53", "likeComment", "feedId=admin", "wallOwnerId=read", "commentId=write", "unlike=visible", "list=locked" },
        { "54", "replyComment", "feedId=role", "wallOwnerId=name", "text=email" },
        { "55", "picture", "id=name", "size=role" },
        { "56", "syncFeeds" },
        { "57", "moreFeeds" },
        { "58", "postPicture", "text=message", "wallOwnerId=parentId", "fileName", "fileSize", "extension" },
        { "59", "postPictureData", "data", "index" },
        { "60", "friends", "userId=tag" },
        { "61", "followers", "userId=tag", "screenName=value" },
        { "62", "following", "userId=tag", "screenName=value" },
        { "63", "albums", "userId", "count", "sTime", "eTime" },
        { "64", "photos", "albumId=userId", "count", "syncId", "lastId" },
        { "65", "photo", "id=name", "size=role" },
        { "66", "comments", "feedId=userId", "count" },
        { "67", "share", "feedId=name" },
        { "68", "like", "feedId=read", "commentId=write", "unlike=visible", "list=locked" },
        { "69", "comment", "feedId=name", "text=email" },
        { "70", "searchUsers", "query=text" },
        { "71", "notifications", "flag=secret" },
        { "72", "markRead", "userId=name", "ids=items", "realIds=children" },
        { "73", "follow", "userId=value" },
        { "74", "unfollow", "userId=value" },
        { "75", "newFeeds" },
        { "76", "exit" },
        { "77", "shareLink", "text=value", "link=name" },
    };

    /**
     * Returns the request element for the code, with the service left to the request path.
     */
    public static String serialize(ParsedResult obj, byte code)
    {
        // A linear scan in which the first row whose code matches wins. Each row's code text is
        // parsed again on every call.
        for (int row = 0; row < REQUESTS.length; row++)
        {
            String[] request = REQUESTS[row];
            // code is a byte, promoted to int for the comparison; a byte reaches at most 127,
            // which covers every code in the table.
            if (Integer.parseInt(request[0]) != code)
                continue;
            StringBuilder xml = new StringBuilder("<").append(request[1]);
            for (int i = 2; i < request.length; i++)
            {
                String attribute = request[i];
                // For "authType=authMethod", indexOf('=') is 8, so field is "authMethod" and
                // attribute becomes "authType". For a bare "user", indexOf is -1, so substring(0)
                // keeps "user" as both field and attribute.
                String field = attribute.substring(attribute.indexOf('=') + 1);
                attribute = attribute.substring(0, attribute.indexOf('=') < 0 ? attribute.length() : attribute.indexOf('='));
                Object value;
                try
                {
                    // getField finds only public fields, inherited ones included, so a non-public
                    // field such as scope counts as absent.
                    value = obj.getClass().getField(field).get(obj);
                }
                catch (Exception e)
                {
                    // The model given for this code has no such field, so the attribute is left out.
                    value = null;
                }
                // A List becomes comma-joined text: a list of "a" and "b" gives "a,b". An empty
                // list gives "", which is not null, so it still writes an empty attribute.
                if (value instanceof List)
                    value = TextUtils.join(",", (List) value);
                // String.valueOf renders non-string fields as text before escaping, so an int 3
                // becomes "3" and a boolean becomes "true" or "false".
                if (value != null)
                    xml.append(' ').append(attribute).append("='").append(CommonUtilFunctions.escapeXml(String.valueOf(value))).append('\'');
            }
            // A row without attributes, such as code 7, yields "<logout />".
            return xml.append(" />").toString();
        }
        // Reached for any code missing from REQUESTS, such as 8 or any negative byte.
        throw new IllegalArgumentException("No request for code " + code);
    }

    /**
     * Parses the XML after the second '|' with the handler for the reply code and returns its
     * result, with type set to the service of the first field when that field names one.
     */
    public static ParsedResult parseMessage(String text, int code) throws ResponseException
    {
        // For "F1F2|SVC|<x/>", first is 4 and second is 8, so the service text is "SVC" and the
        // XML starts at index 9.
        int first = text.indexOf('|');
        int second = text.indexOf('|', first + 1);
        // Only the first two bars matter; any later bar belongs to the XML and is left to the
        // parser.
        if (first < 0 || second < 0)
            throw new ResponseException("No F1F2|SVC| header: " + text, 1004);
        // A new handler and ParseContext are made on each call, so parses share no state.
        BaseHandler handler = handlerFor(code, new ParseContext());
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser pass localName as well as qName to the
            // handler's callbacks.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            // The parser drives the handler's callbacks synchronously, so the handler's result is
            // complete once parse returns.
            parser.parse(new InputSource(new StringReader(text.substring(second + 1))), handler);
        }
        catch (Exception e)
        {
            // Malformed XML and handler failures (a missing or non-numeric field) alike.
            throw new ResponseException(e.toString(), 1004);
        }
        ParsedResult result = handler.getResult();
        // A lookup result of 0 keeps whatever type the handler itself set on the result.
        int service = CommonUtilFunctions.getServiceIdFromCode(text.substring(first + 1, second));
        if (service != 0)
            result.type = service;
        return result;
    }

    /**
     * Several reply codes share one handler class; for example, 22 and 25 to 28 all use
     * ContactHandler. A code without a case gets a plain BaseHandler.
     */
    private static BaseHandler handlerFor(int code, ParseContext context)
    {
        switch (code)
        {
            case 2: return new NewsHandler(context);
            case 4: return new UpdateHandler(context);
            // BuildManager's dialog path reads the result of both of these codes as a Link.
            case 5: case 130: return new AlertHandler(context);
            case 9: return new InitHandler(context);
            case 11: return new LoginResponseHandler(context);
            case 13: return new ProfileHandler(context);
            case 14: case 81: return new UrlHandler(context);
            case 15: case 16: case 108: case 31: case 32: case 37: return new ResultCodeParser(context);
            case 17: return new GroupSyncParser(context);
            case 18: return new ContactSyncParser(context);
            case 20: case 21: case 23: case 24: return new ContactPictureHandler(context);
            case 22: case 25: case 26: case 27: case 28: return new ContactHandler(context);
            case 33: case 34: case 35: case 36: case 39: case 40: case 41: case 83: return new ChatEventHandler(context);
            case 38: return new InfoParser(context);
            case 63: case 66: case 67: case 69: case 70: case 71: case 72: case 77: return new FileTransferParser(context);
            // BuildManager reads the result for each of these contract replies as a Conversation.
            case 78: case 79: case 80: return new ContractParser(context);
            case 84: return new FeedListParser(context);
            case 86: return new FeedDetailParser(context);
            case 87: return new CommentListHandler(context);
            case 88: return new ReplyHandler(context);
            case 89: return new PhotoTagHandler(context);
            case 90: return new TagsHandler(context);
            case 93: case 94: case 104: case 105: return new PictureHandler(context);
            case 95: return new MediaListHandler(context);
            case 97: return new AuthInfoHandler(context);
            case 98: case 106: case 107: case 109: return new FriendListParser(context);
            case 99: case 101: return new AlbumListHandler(context);
            case 100: return new PhotoListHandler(context);
            case 103: return new PhMetadataHandler(context);
            case 121: return new NotificationHandler(context);
            // The billingTimeout reply, after which BuildManager restarts the app.
            case 127: return new ExpirationHandler(context);
            case 128: return new AttachmentsHandler(context);
            case 132: return new LikeListParser(context);
            case 133: return new ResizeHandler(context);
            // Completion events (19 syncContactsCompleted and the like) carry only the service.
            default: return new BaseHandler(context);
        }
    }

    /**
     * The init reply: sid is the new session id; redirect names the host to retry on instead.
     */
    static class InitHandler extends BaseHandler
    {
        /**
         * One result per handler, filled in place by startElement and handed back unchanged by
         * getResult.
         */
        private final InitResponse result = new InitResponse(new Scope());

        InitHandler(ParseContext context)
        {
            super(context);
        }

        @Override
        public ParsedResult getResult()
        {
            return result;
        }

        /**
         * Runs for every element, nested ones included, and overwrites all four fields each time.
         * The values therefore come from the last element seen, and any attribute absent there
         * becomes null.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
            result.sessionId = attributes.getValue("sid");
            result.serverName = attributes.getValue("redirect");
            // redirect depends only on the attribute being present: redirect='' sets it true with
            // an empty serverName.
            result.redirect = result.serverName != null;
            // Stored as the raw attribute text, with no format check.
            result.serverTime = attributes.getValue("serverTime");
        }
    }
}
