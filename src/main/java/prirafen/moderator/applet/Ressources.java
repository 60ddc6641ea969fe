/*
 * Looks up interface texts by key for the rest of the client. A key is first sought as a non-empty
 * parameter of the moderator passed to setModerator, then among built-in defaults that init parses
 * from a properties-format string. Otherwise the lookup gives an empty string, and init must run
 * before the defaults can be found.
 */
package prirafen.moderator.applet;

import java.io.IOException;
import java.io.StringBufferInputStream;
import java.util.Properties;

class Ressources 
{
    /**
     * Each \n starts a new key=value line; pieces joined without one, as in ERROR_SCENE and
     * APPLETINFO, form a single value.
     */
    private final static String _defPropString = 
          "#Default Ressources\n"
        + "APPLETINFO=Moderator Client. Version 40201" + "Copyright \u00a9 2000 by Acme Soft"
        
        // -------------- Labels on Components ----------------
        + "\nLABEL_REQUEST_AREA=Incoming Chat Requests:"
        + "\nLABEL_TALK_AREA=Chat Log: "
        + "\nLABEL_INPUT_AREA=Moderator's Input:"
        + "\nLABEL_HOSTNAME_FLD=Host:"
        + "\nLABEL_PORT_FLD=Port:"
        + "\nLABEL_SCENE_FLD=Scene:"
        + "\nLABEL_GROUP_FLD=Group:"
        + "\nLABEL_USERNAME_FLD=Nickname:"
        + "\nLABEL_PASSWORD_FLD=Password:"
        + "\nLABEL_FONTNAME_CHOICE=Font:"
        + "\nLABEL_FONTSTYLE_CHOICE=Style:"
        + "\nLABEL_FONTSIZE_CHOICE=Size:"
        + "\nLABEL_FONTEXAMPLE_FLD=Example:"
        + "\nLABEL_OK_BTN=OK"
        + "\nLABEL_CANCEL_BTN=Cancel"
        + "\nLABEL_REJECT_BTN=Remove"
        + "\nLABEL_REJCOM_BTN=Reject"
        + "\nLABEL_FORWARD_BTN=Publish"
        + "\nLABEL_MODIFY_BTN=Modify"
        + "\nLABEL_USR_BTN=People List"
        + "\nLABEL_CONNECT_BTN= Connect  "
        + "\nLABEL_DISCONNECT_BTN=Disconnect"
        + "\nLABEL_SEND_BTN=Send"
        + "\nLABEL_IGNORE_BTN= Mute "
        + "\nLABEL_UNIGNORE_BTN=Unmute"
        + "\nLABEL_UNMODERATE_BTN= Privilege "
        + "\nLABEL_MODERATE_BTN=Unprivilege"
        + "\nLABEL_REFRESH_BTN=Refresh"
        + "\nLABEL_FONT_BTN=Font"
        + "\nLABEL_EXIT_BTN=Exit"
        + "\nLABEL_LOCK_BTN=Scroll Lock"
        + "\nLABEL_UNLOCK_BTN=Unlock"
        
        // ---------------- Dialogs ---------------------
        + "\nDLG_TITLE_USRINFO=People List"
        + "\nDLG_TITLE_LOGIN=Login"
        + "\nDLG_TITLE_REJCOM=Rejection Comment"
        + "\nDLG_TITLE_MOD=Modify & Publish"
        + "\nDLG_TITLE_FONT=Font Selection"
        + "\nDLG_TITLE_ERROR=Error"
        + "\nDLG_TITLE_INFO=Information"
        
        // -------------- User Messages ------------------
        + "\nTXT_OPTIONS=Options"

        + "\nTXT_REJECT=Rejecting chat"
        + "\nTXT_FORWARD=Sending chat"
        + "\nTXT_MODIFY=Modifying chat"
        
        + "\nTXT_IGNORE=Muted"
        + "\nTXT_UNIGNORE=Unmuted"

        + "\nTXT_UNMOD=Privileged"
        + "\nTXT_MOD=Unprivileged"
        
        + "\nTXT_MODERATOR=Moderator"
        + "\nTXT_MODSND=Sending moderator statement"
        + "\nTXT_MODCNC=Cancel moderator statement"
        + "\nTXT_NOCONN=No connection to server"
        + "\nTXT_DISCON=Disconnected"
        + "\nTXT_CONNECTED=Moderation started"
        
        // -----------------Error Strings --------------------
        + "\nERROR_UNKNOWN=Unknown error"
        + "\nERROR_PASSWORD=Authentication failed"
        + "\nERROR_SCENE=Chat place not known at the server."
        + "Please enter the chat or contact your system administrator to configure the place for moderation."
        + "\nERROR_PARAMETER=Missing nickname or scene parameter"
        + "\nERROR_SERVER=Can't connect to server"
        + "\nERROR_MODERATED=Chat already moderated\n";

    /**
     * An empty table whose defaults hold the parsed string, so every lookup falls through to the
     * defaults; null until init runs.
     */
    private static Properties _props;

    /**
     * Null until setModerator is called; while it is null, only the defaults are consulted.
     */
    private static Moderator moderator = null;

    public static void  init(){
    // Properties.load reads bytes as ISO 8859-1, and this stream passes on the low eight bits of
    // each char, so characters in the Latin-1 range come through intact.
    final StringBufferInputStream i
      = new StringBufferInputStream( _defPropString);
    Properties defProp = new Properties();
        try
        {
            defProp.load( i );
    
            _props = new Properties( defProp );
        }
        catch( IOException e )
        {
            System.out.println( "Default ressources invalid - program stopped!" );
            System.exit( -1 );
        }
    }

    public static String getString(String key)
    {
        // Parameters override defaults; a null or empty value, or any exception from the lookup,
        // falls back to the defaults.
        if (moderator != null)
        {
            try
            {
                String param = moderator.getParameter(key);
                if(param != null && param.length() > 0)
                {
                    return param;
                }
            }
            catch(Exception e)
            {
            }
        }

        if (_props != null)
        {
            // A key missing from the defaults gives an empty string, never null.
            return _props.getProperty(key, "");
        }

        // Before init has run, every key gives an empty string unless the moderator supplies it.
        return "";
    }

    public static void setModerator(Moderator mod)
    {
        moderator = mod;
    }

}
