/*
 * Serializes a Login into the login element and reads every attribute back through the JDK's DOM
 * parser, so escaping is judged by a real XML reader. It also parses reply strings of the form
 * code|service|xml into Session objects. It checks the fields taken from connected and
 * connectionFailed elements, and that truncated XML raises ResponseException.
 */
package com.raltelin.multichat.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.raltelin.multichat.parser.ResponseException;
import com.raltelin.multichat.util.AuthType;

/**
 * Round-trips the login request (code 6) and its reply (code 11) through ProtocolConverter.
 */
public class ProtocolConverterTest
{
    @Test
    public void loginRequestCarriesTheCredentialsAsEscapedAttributes() throws Exception
    {
        Login login = new Login(new Scope());
        login.user = "bob@example.com";
        // The password holds an apostrophe, angle brackets, an ampersand and double quotes, so it
        // parses back equal only if each is escaped inside the attribute.
        login.password = "it's <secret> & \"more\"";
        login.secureLogin = true;
        login.authMethod = AuthType.OAUTH2;
        login.presenceCode = 1;
        login.type = 6;

        String xml = ProtocolConverter.serialize(login, (byte) 6);

        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        assertEquals("login", element.getTagName());
        assertEquals("bob@example.com", element.getAttribute("user"));
        assertEquals("it's <secret> & \"more\"", element.getAttribute("password"));
        assertEquals("true", element.getAttribute("secureLogin"));
        // The enum constant's name is written as the authType attribute, and the boolean and int
        // fields as their text forms.
        assertEquals("OAUTH2", element.getAttribute("authType"));
        assertEquals("1", element.getAttribute("presenceCode"));
        // Null fields are left out.
        assertFalse(element.hasAttribute("token"));
    }

    @Test
    public void loginReplyIsParsedWithTheServiceOfTheFirstField() throws ResponseException
    {
        // The XML starts after the second '|', so a '|' inside an attribute stays in the value.
        Session session = (Session) ProtocolConverter.parseMessage(
                "00|FBS|<connected pwd='tok|en' userId='42' usr='Bob &amp; Co' />", 11);
        // type comes from the service field of the reply: FBS gives 6 here and TWT gives 5 below.
        assertEquals(6, session.type);
        assertEquals("tok|en", session.token);
        assertEquals("42", session.login);
        // The &amp; entity is decoded to a plain ampersand in display.
        assertEquals("Bob & Co", session.display);
        assertFalse(session.remember);

        Session failed = (Session) ProtocolConverter.parseMessage(
                "00|TWT|<connectionFailed reason='3107' />", 11);
        assertEquals(5, failed.type);
        assertTrue(failed.remember);
        assertEquals("3107", failed.secret);
    }

    @Test(expected = ResponseException.class)
    public void brokenReplyIsAResponseException() throws ResponseException
    {
        // The element is never closed, so parsing fails and the converter reports it as
        // ResponseException rather than returning a Session.
        ProtocolConverter.parseMessage("00|FBS|<connected pwd='tok'", 11);
    }
}
