package be.tortafen.blueuno;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps the last message for the player and draws it in the strip below the player's cards.
 */
public class MessageHandler
{
    private GameScreen screen;
    private Language language;
    private String message;

    public MessageHandler(GameScreen screen, Language language)
    {
        this.screen = screen;
        this.language = language;
        message = "";
    }

    /**
     * Takes what follows "show " in a server message, for example "get NAME 2" or "uno NAME".
     */
    public void handleShowMessage(String show)
    {
        // A show without a space is a bare code, so "error" is shown as the text of "show_error".
        int space = show.indexOf(' ');

        if(space < 0)
            setMessageByCode("show_" + show);
        else if(show.startsWith("get "))
        {
            // The amount is the last word, so a name may hold spaces.
            int last = show.lastIndexOf(' ');
            // For "get Ann Lee 4" this shows "Ann Lee", show_get_before, "4" and then
            // show_get_after.
            setMessage(show.substring(4, last) + " " + language.get("show_get_before") + " "
                + show.substring(last + 1) + " " + language.get("show_get_after"));
        }
        else
            setMessage(show.substring(space + 1) + " " + language.get("show_" + show.substring(0, space)));
    }

    public void setMessageByCode(String code)
    {
        setMessage(language.get(code));
    }

    private void setMessage(String message)
    {
        this.message = message;
        screen.repaint();
    }

    public void paint(Graphics g, int x, int y, int w, int messageHeight, int gamePlayAreaHeight, int myCardsAreaHeight, int backgroundColor)
    {
        // The strip lies below a strip of the same height, the play area and the hand.
        int top = y + messageHeight + gamePlayAreaHeight + myCardsAreaHeight;

        g.setColor(backgroundColor);
        g.fillRect(x, top, w, messageHeight);

        // A text wider than the screen gets the small font, and is cut if it is still too wide.
        Font oldFont = g.getFont();
        Font font = oldFont;
        String text = message;

        if(font.stringWidth(text) > w - 4)
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Two pixels stay free on each side. A text with no part that fits ends up empty.
        while(text.length() > 0 && font.stringWidth(text) > w - 4)
            text = text.substring(0, text.length() - 1);

        g.setFont(font);
        g.setColor(0);
        g.drawString(text, x + w / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
        // The caller's font is put back for whatever it paints next.
        g.setFont(oldFont);
    }
}
