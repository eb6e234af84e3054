/*
 * Keeps the local player's hand as an ascending list of card numbers, tracks the selected card and
 * draws the hand and the card on the pile. A number packs colour as card / 14 and type as card %
 * 14, so 30 is colour 2 (green), type 2. Numbers above 55 have colour 4 or more and are drawn as
 * wild cards. setDimensions must run before painting, because card size comes from it.
 */
package be.tortafen.blueuno;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CardHandler
{
    public static final int NO_CURRENT_CARD = -1;
    public static final int SWITCH_DIRECTION = 10;
    public static final int STOP = 11;
    public static final int PLUS_TWO = 12;
    public static final int PLUS_FOUR = 13;

    private int cardWidth;
    private int cardHeight;

    private int currentCard = NO_CURRENT_CARD;
    private Vector myCards;
    private int position;

    public CardHandler()
    {
        myCards = new Vector();
        position = 0;
    }

    public void setDimensions(int width, int height)
    {
        // Fits four cards across with three 4-pixel gaps and 5 spare pixels. A width of 240 gives
        // (240 - 12 - 5) / 4 = 55.
        cardWidth = (width - 3 * 4 - 5) / 4;
        cardHeight = height - 12;
    }

    public int getSelectedCard()
    {
        return ((Integer)myCards.elementAt(position)).intValue();
    }

    public void setCurrentCard(int card)
    {
        currentCard = card;
    }

    public void addCard(int card)
    {
        addCard(new Integer(card));
    }
    
    public void addCard(Integer card)
    {
        int index = 0;
        boolean addBefore = false;

        // Inserts before the first card with a larger number, which keeps the hand ascending.
        // Equal cards go after the existing ones. Adding 5 to [3, 7, 20] stops at index 1 and
        // gives [3, 5, 7, 20].
        for(int i = 0; i < myCards.size(); ++i)
        {
            index = i;

            if(((Integer)myCards.elementAt(i)).intValue() > card.intValue())
            {
                addBefore = true;
                break;
            }
        }

        if(addBefore)
            myCards.insertElementAt(card, index);
        else
            myCards.addElement(card);
    }

    public boolean removeCard(int card)
    {
        boolean removed = false;

        // Only the first matching card is removed, so a duplicate stays in the hand.
        for(int i = 0; i < myCards.size(); ++i)
        {
            if( ((Integer)myCards.elementAt(i)).intValue() == card)
            {
                myCards.removeElementAt(i);
                removed = true;
                break;
            }
        }

        if(removed)
        {
            // Pulls the selection back when the last card was removed. Emptying the hand leaves
            // position at -1.
            if(position >= myCards.size())
                position--;
        }

        return removed;
    }

    public void paintCurrentCard(Graphics g, int x, int y)
    {
        if(currentCard != NO_CURRENT_CARD)
        {
            paintCard(g, x, y, currentCard, false, true);
        }
    }

    public void paintMyCards(Graphics g, int x, int y)
    {
        // Shows at most four cards, starting one left of the selection.
        int from = 0;

        if(position > 0)
            from = position - 1;

        int to = from + 3;

        // Near the end of the hand the window slides left so that four cards still show. With six
        // cards and position 5, from is 4 and to is clipped to 5, then from drops to 2, drawing
        // cards 2 to 5. With an empty hand to is -1 and nothing is drawn.
        if(to >= myCards.size())
        {
            to = myCards.size() - 1;

            if(position == to)
                from -= 2;

            if(position == to - 1)
                from--;

            if(from < 0)
                from = 0;
        }

        // paintCard centres each card on x, so the first centre sits half a card plus 2 pixels in.
        int curx = x + (cardWidth / 2 + 2);
        for(int i = from; i <= to; ++i)
        {
            paintCard(g, curx, y, ((Integer)myCards.elementAt(i)).intValue(), position == i, false);
            curx += cardWidth + 4;
        }
    }

    private void paintCard(Graphics g, int x, int y, int card, boolean selected, boolean showChosenColor)
    {
        int type = getType(card);
        int color = getColorNumber(card);

        // Achtergrond
        if(color < 4)
        {
            g.setColor(colorNumberToColor(color));
            g.fillRect(
                x - cardWidth / 2,
                y - cardHeight / 2,
                cardWidth,
                cardHeight
            );
        }
        else
        {
            if(showChosenColor)
            {
                // On the pile a wild card carries its chosen colour as card - 56, so card 58 is
                // filled green.
                g.setColor(colorNumberToColor(card - 56));
                g.fillRect(
                    x - cardWidth / 2,
                    y - cardHeight / 2,
                    cardWidth,
                    cardHeight
                );
            }
            else
            {
                // In the hand a wild card is split into four quadrants. The right and bottom
                // quadrants get one extra pixel to cover what integer halving loses on odd sizes.
                g.setColor(0xff0000);
                g.fillRect(
                    x - cardWidth / 2,
                    y - cardHeight / 2,
                    cardWidth / 2,
                    cardHeight / 2
                );
                g.setColor(0x0000ff);
                g.fillRect(
                    x - cardWidth / 2,
                    y,
                    cardWidth / 2,
                    cardHeight / 2 + 1
                );
                g.setColor(0x00ff00);
                g.fillRect(
                    x,
                    y - cardHeight / 2,
                    cardWidth / 2 + 1,
                    cardHeight / 2
                );
                g.setColor(0xffff00);
                g.fillRect(
                    x,
                    y,
                    cardWidth / 2 + 1,
                    cardHeight / 2 + 1
                );
            }
        }

        // Lijn rondom kaart
        g.setColor(0x000000);
        g.drawRect(
            x - cardWidth / 2,
            y - cardHeight / 2,
            cardWidth,
            cardHeight
        );

        // Als geselecteerd: rode rand
        if(selected)
        {
            g.setColor(0xff0000);
            g.drawRect(
                x - cardWidth / 2 - 2,
                y - cardHeight / 2 - 2,
                cardWidth + 4,
                cardHeight + 4
            );
        }

        if(color < 4)
        {
            // Getal
            g.setColor(0x000000);

            // The caller's font is saved and restored, so text drawn later with this Graphics is
            // unaffected.
            Font oldFont = g.getFont();
            Font cardFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setFont(cardFont);

            g.drawString(
                typeToText(type),
                x,
                y - cardFont.getHeight() / 2,
                Graphics.TOP | Graphics.HCENTER
            );

            g.setFont(oldFont);
        }
    }

    public static int colorNumberToColor(int colorNum)
    {
        if(colorNum == 0)
            return 0xff0000;
        else if(colorNum == 1)
            return 0x0000ff;
        else if(colorNum == 2)
            return 0x00ff00;
        else if(colorNum == 3)
            return 0xffff00;

        return 0xffffff;
    }
    
    public static String typeToText(int type)
    {
        if(type < SWITCH_DIRECTION)
            return new Integer(type).toString();
        else if(type == SWITCH_DIRECTION)
            return "<>";
        else if(type == STOP)
            return "X";
        else if(type == PLUS_TWO)
            return "+2";
        else if(type == PLUS_FOUR)
            return "+4";

        return "?";
    }

    public static int getColorNumber(int card)
    {
        return card / 14;
    }
    
    public static int getType(int card)
    {
        return card % 14;
    }

    public void moveLeft()
    {
        if(position > 0)
            position--;
    }

    public void moveRight()
    {
        if(position < myCards.size() - 1)
            position++;
    }

    public int size()
    {
        return myCards.size();
    }

    public int getPoints()
    {
        int points = 0;
        
        for(int i = 0; i < myCards.size(); ++i)
        {
            int card = ((Integer)myCards.elementAt(i)).intValue();

            // Wild cards and type 13 count 50, types 10 to 12 count 20, and number cards count
            // their face value. A hand of 7 and 57 scores 7 + 50 = 57.
            if(card > 55)
                points += 50;
            else
            {
                int type = getType(card);

                if(type < SWITCH_DIRECTION)
                    points += type;
                else if(type < PLUS_FOUR)
                    points += 20;
                else
                    points += 50;
            }
        }

        return points;
    }
}
