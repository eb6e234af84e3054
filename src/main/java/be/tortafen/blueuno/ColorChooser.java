/*
 * Holds the colour picked for a wild card and draws the picker over the game screen. activate
 * shows it, and moveLeft and moveRight cycle the choice through colours 0 to 3. inactivate hides
 * it and resets the choice to 0. paint draws nothing while the picker is inactive.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Graphics;

public class ColorChooser
{
    private Language language;
    private boolean active;
    private int selectedColor;
    
    public ColorChooser(Language language)
    {
        this.language = language;
        inactivate();
    }
    
    public int getSelectedColor()
    {
        return selectedColor;
    }

    public void activate()
    {
        active = true;
    }
    
    public void inactivate()
    {
        active = false;
        selectedColor = 0;
    }

    public boolean isActive()
    {
        return active;
    }

    public void moveLeft()
    {
        // The choice wraps, so moving left from 0 selects 3.
        selectedColor--;
        
        if(selectedColor < 0)
            selectedColor = 3;
    }

    public void moveRight()
    {
        selectedColor++;
        
        if(selectedColor > 3)
            selectedColor = 0;
    }

    public void paint(Graphics g, int x, int y, int screenWidth, int messageHeight, int gamePlayAreaHeight, int myCardsAreaHeight)
    {
        if(!isActive())
            return;

        g.setColor(0xffffff);
        // The box is inset 20 pixels on each side. It starts halfway down the play area and is as
        // tall as the hand area.
        g.fillRect(
            x + 20,
            y
                + messageHeight + gamePlayAreaHeight / 2,
            screenWidth - 40,
            myCardsAreaHeight
        );
        g.setColor(0);
        g.drawRect(
            x + 20,
            y
                + messageHeight + gamePlayAreaHeight / 2,
            screenWidth - 40,
            myCardsAreaHeight   
        );

        g.drawString(
            language.get("game_choose_color"),
            x + screenWidth / 2,
            y
                + messageHeight + gamePlayAreaHeight - 5,
            Graphics.BOTTOM | Graphics.HCENTER    
        );

        int colorWidth = 20;
        // Spreads four swatches with five equal gaps, so a 240-pixel screen gets gaps of (240 - 40
        // - 80) / 5 = 24. Gaps under 5 pixels make the swatches shrink to 10. A 120-pixel screen
        // then gets gaps of (120 - 40 - 40) / 5 = 8.
        int colorSpace = (screenWidth - 40 - 4 * colorWidth) / 5;

        if(colorSpace < 5)
        {
            colorWidth = 10;
            colorSpace = (screenWidth - 40 - 4 * colorWidth) / 5;
        }

        int cx = 20 + colorSpace;
        // The swatches sit just below the line between the play area and the hand.
        int cy = y + messageHeight + gamePlayAreaHeight;
        for(int color = 0; color < 4; ++color)
        {
            g.setColor(CardHandler.colorNumberToColor(color));
            g.fillRect(cx, cy, colorWidth, colorWidth);

            g.setColor(0);
            g.drawRect(cx, cy, colorWidth, colorWidth);

            if(selectedColor == color)
            {
                g.setColor(0xff0000);
                g.drawRect(cx - 2, cy - 2, colorWidth + 4, colorWidth + 4);
            }
            
            cx += colorWidth + colorSpace;
        }
    }
}
