/*
 * A screen state exposes the Displayable to show for it.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Displayable;

public interface IUNOState
{
    public Displayable getDisplayable();
}
