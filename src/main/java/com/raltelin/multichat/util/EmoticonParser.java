/*
 * Turns a chat message into a Spannable in which standalone emoticon tokens are drawn as images
 * and web addresses become clickable. getInstance builds the single parser, and its constructor
 * fills the static maps from symbol strings to drawable ids. applyEmoticonsAndLinks then picks a
 * map and regex by set id. It puts an EmoticonSpan over each matched token that has a map entry,
 * and a LinkClickSpan over each link match. The context stored on first construction is shared by
 * every EmoticonSpan, and clicks on links are handled later by LinkClickSpan and its dialog
 * listeners.
 */
package com.raltelin.multichat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.raltelin.multichat.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonParser {

    /**
     * Lazily created single parser; it is assigned only in getInstance, which never replaces it
     * once set.
     */
    static EmoticonParser instance = null;
    /**
     * Private so that instances come only from getInstance. The static string fields declared
     * further down are initialized when the class loads, before any constructor runs, so each put
     * below uses a real key.
     */
    private EmoticonParser(Context context){
        appContext = context;

        //Initialize yahoo emoticons hash map
        yahooEmoticons.put(smileTwo , R.drawable.yemsmile_22x22);
        yahooEmoticons.put(frownTwo , R.drawable.yemsad_22x22);
        yahooEmoticons.put(winkTwo , R.drawable.yemwinking_22x22);
        yahooEmoticons.put(grinTwo , R.drawable.yembig_grin_22x22);
        yahooEmoticons.put(battingEyelashes , R.drawable.yembatting_eyelashes_22x22);
        yahooEmoticons.put(bigHug , R.drawable.big_hug_22x22);
        yahooEmoticons.put(confusedNosed , R.drawable.confused_22x22);
        yahooEmoticons.put(loveStruck , R.drawable.love_struck_22x22);
        yahooEmoticons.put(blushingEmo , R.drawable.blushing_22x22);
        yahooEmoticons.put(tongueTwo , R.drawable.tongue_22x22);
        yahooEmoticons.put(kissTwo , R.drawable.kiss_22x22);
        yahooEmoticons.put(brokenHeartEmo , R.drawable.broken_heart_22x22);
        yahooEmoticons.put(surpriseEmo , R.drawable.surprise_22x22);
        yahooEmoticons.put(angryEmo , R.drawable.angry_22x22);
        yahooEmoticons.put(smugEmo , R.drawable.smug_22x22);
        yahooEmoticons.put(coolEmo , R.drawable.cool_22x22);
        yahooEmoticons.put(worriedEmo , R.drawable.worried_22x22);
        yahooEmoticons.put(whewEmo , R.drawable.whew_22x22);
        yahooEmoticons.put(laughingEmo , R.drawable.laughing_22x22);
        yahooEmoticons.put(straightFace , R.drawable.straight_face_22x22);
        yahooEmoticons.put(angelEmo , R.drawable.angel_22x22);
        yahooEmoticons.put(rollingEmo , R.drawable.rolling_eyes_22x22);
        yahooEmoticons.put(loserEmo , R.drawable.loser_22x22);
        yahooEmoticons.put(sickEmo , R.drawable.sick_22x22);
        yahooEmoticons.put(sillyEmo , R.drawable.silly_22x22);
        yahooEmoticons.put(partyEmo , R.drawable.party_22x22);
        yahooEmoticons.put(yawnEmo , R.drawable.yawn_22x22);
        yahooEmoticons.put(liarEmo , R.drawable.liar_22x22);
        yahooEmoticons.put(callMeEmo , R.drawable.callme_22x22);
        yahooEmoticons.put(itWasntMe , R.drawable.it_wasntme_22x22);

        //Initialize Facebook Emoticons HashMap
        facebookEmoticons.put(fbSmile, R.drawable.fbsmile_22x22);
        facebookEmoticons.put(fbFrown,R.drawable.fbfrown_22x22);
        facebookEmoticons.put(fbTongue,R.drawable.fbtongue_22x22);
        facebookEmoticons.put(fbGrin,R.drawable.fbgrin_22x22);
        facebookEmoticons.put(fbGasp,R.drawable.gasp_22x22);
        facebookEmoticons.put(fbWink,R.drawable.fbwink_22x22);
        facebookEmoticons.put(fbGlasses,R.drawable.fbglasses_22x22);
        facebookEmoticons.put(fbSunglasses,R.drawable.fbsunglasses_22x22);
        facebookEmoticons.put(fbGrumpy,R.drawable.fbgrumpy_22x22);
        facebookEmoticons.put(fbUnsure,R.drawable.fbunsure_22x22);
        facebookEmoticons.put(fbCry,R.drawable.fbcry_22x22);
        facebookEmoticons.put(fbDevil,R.drawable.fbdevil_22x22);
        facebookEmoticons.put(fbAngel,R.drawable.fbangel_22x22);
        facebookEmoticons.put(fbKiss,R.drawable.fbkiss_22x22);
        facebookEmoticons.put(fbHeart,R.drawable.fbheart_22x22);
        facebookEmoticons.put(fbKiki,R.drawable.fbkiki_22x22);
        facebookEmoticons.put(fbSpuint,R.drawable.fbspuint_22x22);
        facebookEmoticons.put(fbConfused,R.drawable.fbconfused_22x22);
        facebookEmoticons.put(fbUpset,R.drawable.fbupset_22x22);
        facebookEmoticons.put(fbPacman,R.drawable.fbpacman_22x22);
        facebookEmoticons.put(fbCurly,R.drawable.fbcurly_22x22);
        facebookEmoticons.put(fbRobot,R.drawable.fbrobot_22x22);

    } //End constructor


    /**
     * Builds the parser on the first call and returns that same object afterwards. The constructor
     * stores the first caller's context in the static appContext, which every EmoticonSpan
     * receives. Contexts passed on later calls, and the context argument of
     * applyEmoticonsAndLinks, are not stored.
     */
    public static EmoticonParser getInstance(Context context){
        if(instance == null){
            instance = new EmoticonParser(context);
        }
        return instance;
    }
    //Emoticon symbols
    static private Context appContext;
    static String smileSimple = ":)";
    static String smileNosed = ":-)";
    static String frownSimple = ":(";
    static String frownNosed = ":-(";
    static String winkSimple = ";)";
    static String winkNosed = ";-)";
    static String swearing = ":@";
    static String grinNosed = ":-D";
    static String grinSimple = ":D";
    static String grinLower = ":d";
    static String grinNosedLower = ":-d";
    static String shockNosed = ":-O";
    static String shock = ":o";
    static String shockNosedLower = ":-o";
    static String tongueSimple = ":P";
    static String tongueNosed = ":-P";
    static String tongueLower = ":p";
    static String coolHero = "(H)";
    static String coolHeroLower = "(h)";
    static String blushSimple = ":$";
    static String blushNosed = ":-$";
    static String worriedSimple = ":S";
    static String worriedLower = ":s";
    static String worriedNosed = ":-S";
    static String heartLove = "(L)";
    static String heartLoveLower = "(l)";
    static String brokenHeartLove = "(U)";
    static String brokenHeartLoveLower = "(u)";
    static String parenAmp = "(&)";
    static String parenS = "(S)";
    static String parenSLower = "(s)";
    static String parenStar = "(*)";
    static String parenTilde = "(~)";
    static String parenF = "(F)";
    static String parenFLower = "(f)";
    static String parenW = "(W)";
    static String parenWLower = "(w)";
    static String parenK = "(K)";
    static String parenKLower = "(k)";
    static String parenG = "(G)";
    static String parenGLower = "(g)";
    static String parenCaret = "(^)";
    static String parenP = "(P)";
    static String parenPLower = "(p)";
    static String parenI = "(I)";
    static String parenILower = "(i)";
    static String parenC = "(C)";
    static String parenCLower = "(c)";
    static String parenT = "(T)";
    static String parenTLower = "(t)";
    static String parenOpenBrace = "({)";
    static String parenCloseBrace = "(})";
    static String parenB = "(B)";
    static String parenBLower = "(b)";
    static String parenD = "(D)";
    static String parenDLower = "(d)";
    static String parenZ = "(Z)";
    static String parenZLower = "(z)";
    static String parenXLower = "(x)";
    static String parenX = "(X)";
    static String parenY = "(Y)";
    static String parenYLower = "(y)";
    static String parenN = "(N)";
    static String parenNLower = "(n)";
    static String emoBracket = ":[";
    static String parenNah = "(nah)";
    static String parenHash = "(#)";
    static String parenR = "(R)";
    static String parenRLower = "(r)";
    static String eightOh = "8o|";
    static String hatOh = "^o)";
    static String kissNosed = ":-*";
    static String plusEye = "+o(";
    static String parenSn = "(sn)";
    static String parenTu = "(tu)";
    static String parenPl = "(pl)";
    static String parenPipes = "(||)";
    static String parenPi = "(pi)";
    static String parenSo = "(so)";
    static String parenAu = "(au)";
    static String parenAp = "(ap)";
    static String parenUm = "(um)";
    static String parenIp = "(ip)";
    static String parenBrb = "(brb)";
    static String parenSt = "(st)";
    static String parenH5 = "(h5)";
    static String parenMo = "(mo)";
    static String parenBah = "(bah)";
    static String parenLi = "(li)";
    static String sleepyEmo = "|-)";
    static String rollingEyes = "8-|";
    static String parenAt = "(@)";

    //#Emoticon symbols
    //Yahoo Emoticons
    static String smileTwo = ":)";
    /**
     * Only the strings of this block that the constructor puts into yahooEmoticons become map
     * keys. A token that the case-2 regex matches but that has no key, such as grinDevil's ">:)",
     * is logged and skipped in applyEmoticonsAndLinks.
     */
    static String frownTwo = ":(";
    static String winkTwo = ";)";
    static String grinTwo = ":D";
    static String battingEyelashes = ";;)";
    static String bigHug = ">:D<";
    static String confusedNosed = ":-/";
    static String loveStruck = ":x";
    static String blushingEmo = ":\">";
    static String tongueTwo = ":P";
    static String kissTwo = ":-*";
    static String brokenHeartEmo = "=((";
    static String surpriseEmo = ":-O";
    static String angryEmo = "X(";
    static String smugEmo = ":>";
    static String coolEmo = "B-)";
    static String worriedEmo = ":-S";
    static String whewEmo = "#:-S";
    static String grinDevil = ">:)";
    static String frownVeryEmo = ":((";
    static String laughingEmo = ":))";
    static String straightFace = ":|";
    static String raisedEyebrow = "/:)";
    static String angelEmo = "O:-)";
    static String nerdEmo = ":-B";
    static String talkingEmo = "=;";
    static String sleepingEmo = "I-)";
    static String rollingEmo = "8-|";
    static String loserEmo = "L-)";
    static String sickEmo = ":-&";
    static String blushTwo = ":-$";
    static String sadEmo = "[-(";
    static String clownEmo = ":O)";
    static String sillyEmo = "8-)";
    static String partyEmo = "<:-P";
    static String yawnEmo = "(:|";
    static String droolEmo = "=P~";
    static String thinkingEmo = ":-?";
    static String doh = "#-o";
    static String applauseEmo = "=D>";
    static String nervousEmo = ":-SS";
    static String hypnotizedEmo = "@-)";
    static String liarEmo = ":^o";
    static String waitingEmo = ":-w";
    static String sulkEmo = ":-<";
    static String naughtyEmo = ">:P";
    static String cowboyEmo = "<):)";
    static String callMeEmo = ":-c";
    static String wave = ":-h";
    static String timeout = ":-t";
    static String daydream = "8->";
    static String deadEmo = "X_X";
    static String urgentEmo = ":!!";
    static String rockEmo = "\\m/";
    static String blockHeadEmo = ":-bd";
    static String itWasntMe = "^#(^";
    static String pirateEmo = ":ar!";
    //#Yahoo Emoticons

    //Facebook Emoticons
    static String fbSmile = ":)";
    /**
     * These values double as keys of facebookEmoticons. The regex for ids 3, 4 and 6 also accepts
     * the fbFaceCode and fbPenguin text, which has no map entry and so never gets an image.
     */
    static String fbFrown = ":(";
    static String fbTongue = ":P";
    static String fbGrin = ":D";
    static String fbGasp = ":O";
    static String fbWink = ";)";
    static String fbGlasses = "8)";
    static String fbSunglasses = "8|";
    static String fbGrumpy = ">:(";
    static String fbUnsure = ":/";
    static String fbCry = ":'(";
    static String fbDevil = "3:)";
    static String fbAngel = "O:)";
    static String fbKiss = ":*";
    static String fbHeart = "<3";
    static String fbKiki = "^_^";
    static String fbSpuint = "-_-";
    static String fbConfused = "o.O";
    static String fbUpset = ">:O";
    static String fbPacman = ":v";
    static String fbCurly = ":3";
    static String fbRobot = ":|]";
    static String fbFaceCode = ":putnam:";
    static String fbPenguin = "<(\")";

    static String fbSmileAlt = ":)";
    static String fbFrownAlt = ":(";
    static String fbTongueAlt = ":P";
    static String fbGrinAlt = ":D";
    static String fbGaspAlt = ":O";
    static String fbWinkAlt = ";)";
    static String fbGlassesAlt = "8)";
    static String fbSunglassesAlt = "8|";
    static String fbGrumpyAlt = ">:(";
    static String fbUnsureAlt = ":/";
    static String fbCryAlt = ":'(";
    static String fbDevilAlt = "3:)";
    static String fbAngelAlt = "O:)";
    static String fbKissAlt = ":*";
    static String fbHeartAlt = "<3";
    static String fbKikiAlt = "^_^";
    static String fbSpuintAlt = "-_-";
    static String fbConfusedAlt = "o.O";
    static String fbUpsetAlt = ">:O";
    static String fbPacmanAlt = ":v";
    static String fbCurlyAlt = ":3";
    static String fbRobotAlt = ":|]";
    static String fbFaceCodeAlt = ":putnam:";
    static String fbPenguinAlt = "<(\")";

    //#Facebook Emoticons

    /* Create a hashmap for the emoticons */
    static HashMap yahooEmoticons = new HashMap();
    /**
     * Both are raw maps from an emoticon string to an Integer drawable resource id. Lookups use
     * String equality, so they are exact and case-sensitive even though the regex matching is not.
     */
    static HashMap facebookEmoticons = new HashMap();
    static HashMap spareEmoticons = new HashMap();

    /**
     * Copies input into a SpannableStringBuilder and marks spans on that copy without changing its
     * text. The first pass adds image spans for emoticons of the set chosen by emoticonSetId, and
     * the second adds click spans for links. Both passes place spans by offsets into input, so the
     * text they scan must keep input's length.
     */
    public Spannable applyEmoticonsAndLinks(String input, byte emoticonSetId, Context context){
        //Find corresponding emoticon HashMap
        HashMap currentEmoticonSet = new HashMap();
        Spannable output = null;
        Pattern patternEmo = null;
        SpannableStringBuilder spbuilder = new SpannableStringBuilder();
        spbuilder.append(input);

        String pattern = "";

        // Id 2 selects yahooEmoticons with its regex, and ids 3, 4 and 6 share facebookEmoticons
        // with one identical regex. Any other id keeps the empty map created above, so every
        // lookup returns null and no emoticon span is added.
        switch (emoticonSetId){

            case 2:
                // The lookbehind and lookahead require whitespace or a string edge on both sides,
                // so "ok :) then" matches ":)" at offset 3 while "ok:)" matches nothing.
                // Alternatives are tried left to right. For a standalone ":))", the shorter ":)"
                // fails the lookahead on the second ")" and the engine backtracks to ":))", so a
                // shorter prefix never cuts a token short.
                currentEmoticonSet = yahooEmoticons;
                 //The regular expression for the known emoticons
                pattern = "(?<=^|\\s)(:\\)|:\\(|;\\)|:D|;;\\)|>:D<|:-/|:x|:\"\\>|:P|:-\\*|=\\(\\(|:-O|X\\(|:>|B-\\)|:-S|#:-S|>:\\)|:\\(\\(|:\\)\\)|:\\||/:\\)|O:-\\)|:-B|=;|I-\\)|8-\\||L-\\)|:-&|:-\\$|\\[-\\(|:O\\)|8-\\)|<:-P|\\(:\\||=P~|:-\\?|#-o|=D>|:-SS|@-\\)|:\\^o|:-w|:-<|>:P|\\<\\):\\)|:-c|:-h|:-t|8->|X_X|:!!|\\\\m/|:-bd|\\^#\\(\\^|:ar!)(?=$|\\s)";
                break;

            case 3:
                currentEmoticonSet = facebookEmoticons;
                //The regular expression for the known emoticons
                pattern = "(?<=^|\\s)(:\\)|:\\(|:P|:D|:O|;\\)|8\\)|8\\||>:\\(|:/|:'\\(|3:\\)|O:\\)|:\\*|\\<3|\\^_\\^|-_-|o.O|>:O|:v|:3|:\\|\\]|:putnam:|\\<\\(\"\\))(?=$|\\s)";
                break;

            case 4:
                currentEmoticonSet = facebookEmoticons;
                //The regular expression for the known emoticons
                pattern = "(?<=^|\\s)(:\\)|:\\(|:P|:D|:O|;\\)|8\\)|8\\||>:\\(|:/|:'\\(|3:\\)|O:\\)|:\\*|\\<3|\\^_\\^|-_-|o.O|>:O|:v|:3|:\\|\\]|:putnam:|\\<\\(\"\\))(?=$|\\s)";
                break;

            case 6:
                currentEmoticonSet = facebookEmoticons;
                //The regular expression for the known emoticons
                pattern = "(?<=^|\\s)(:\\)|:\\(|:P|:D|:O|;\\)|8\\)|8\\||>:\\(|:/|:'\\(|3:\\)|O:\\)|:\\*|\\<3|\\^_\\^|-_-|o.O|>:O|:v|:3|:\\|\\]|:putnam:|\\<\\(\"\\))(?=$|\\s)";
                break;
        }

        //Find emoticons to apply
        patternEmo = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

        // CASE_INSENSITIVE lets ":d" or ":p" match, yet group() returns the text as typed, so the
        // map lookup below still needs the exact key case.
        Matcher matcherEmo = patternEmo.matcher(input);

        while (matcherEmo.find()) {
            try {
                String inputToEvaluate = matcherEmo.group();

                int start = matcherEmo.start();
                // Equals matcherEmo.end(), because the edge checks are lookarounds and add no
                // characters to the match.
                int end = start+inputToEvaluate.length();

                int emoticonValue;
                try{
                    // get returns null for a missing key, and unboxing that null into int throws;
                    // this catch turns it into a debug log and a skip. Example: ":d" matches the
                    // case-2 regex, but only ":D" is a key, so it stays plain text.
                    emoticonValue = (Integer) currentEmoticonSet.get(inputToEvaluate);
                }
                catch(Exception ee){
                    CommonUtilFunctions.logDebug("ParseEmoticon Exception ", "Emoticon could not be found on the map - "+inputToEvaluate);
                    continue;
                }

                // ImageSpan draws the drawable in place of the characters from start to end, so
                // the emoticon text stays in the string but is shown as the image.
                spbuilder.setSpan(new EmoticonSpan(this, appContext, emoticonValue), start, end, Spannable.SPAN_INTERMEDIATE);
            } catch (Exception ex) {
                // Catches anything else thrown while handling one match, logs its message and
                // moves on to the next match.
                CommonUtilFunctions.logDebug("parseForEmoticons Exception!! - ", ex.getMessage());
            }

        }//End while(matcherEmo.find())

        //Search for links to be anchored
        String regex = "((https?|ftp):\\/\\/|(www|ftp)\\.)[0-9A-Za-z-\\.@:%_\\+~#=\\/\\-?Ññ&]+(\\.[a-z0-9-]+)+([\\/]?+[0-9A-Za-z-\\.@:%_+~#\\=\\/\\-?Ññ&]*)";
        // Replacing each newline with one space keeps every character at the same index, so
        // m.start() and m.end() below also index spbuilder, which holds the unmodified input.
        String link = input.replace("\n", " ");
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(link);
        while (m.find())
        {
            String charsequence = link.substring(m.start(), m.end());
            // Flags 0 uses the default span flags. The set id travels with the span and is later
            // handed to WebDialog when the link opens.
            spbuilder.setSpan(new LinkClickSpan(this, charsequence, emoticonSetId), m.start(), m.end(), 0);
        }
        // Both passes wrote to spbuilder, which is returned as the Spannable. When nothing
        // matches, it carries the input text with no spans.
        output = spbuilder;
        return output;

    } //End applyEmoticonsAndLinks()
}
