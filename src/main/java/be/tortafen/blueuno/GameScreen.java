/*
 * The in-game canvas for one player. messageReceived parses one incoming message per notification
 * and updates the hand, the pile card, the current player's name and whose turn it is. Keys and
 * commands become outgoing messages such as "put 17", "get", "uno" and "next". The "put" message
 * resets the per-turn flags, which then gate what the player may do. Winning moves the connector's
 * notifier to a WonScreen, and "lost" reports this hand's points before leaving the game.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements IUNOState, IConnectorNotifier, CommandListener
{
    public static int BACKGROUND_COLOR_ACTIVE = 0xffffff;
    public static int BACKGROUND_COLOR_INACTIVE = 0xcccccc;

    private UNOMain controller;
    private Language language;
    private IConnector connector;
    private Form form;
    
    private Command putCardCommand;
    private Command getCardCommand;
    private Command sayUNOCommand;
    private Command nextCommand;
    private Command exitCommand;
    
    private CardHandler cards;
    private ColorChooser colorChooser;
    private MessageHandler messageHandler;
    
    private String currentPlayer;

    /**
     * True between the host's "put" and "next" messages. It enables the action keys and selects
     * the light background.
     */
    private boolean myTurn;
    private boolean hasSaidUNO;
    private boolean hasPutCard;
    /**
     * Counts the cards drawn this turn. Up to three draws are allowed before the player may pass
     * without putting.
     */
    private int numGotCards;
    
    public GameScreen(UNOMain controller, Language language, IConnector connector)
    {
        // Passing false keeps key events flowing to keyPressed.
        super(false);
        
        this.controller = controller;
        this.language = language;
        this.connector = connector;
        initializeVariables();
        createCommands();
        // From here on, incoming messages are handed to messageReceived.
        connector.setNotifier(this);
    }
    
    private void initializeVariables()
    {
        cards = new CardHandler();
        colorChooser = new ColorChooser(language);
        messageHandler = new MessageHandler(this, language);

        currentPlayer = "";
        myTurn = false;
        hasSaidUNO = false;
        hasPutCard = false;
        numGotCards = 0;                    
    }
    
    private void createCommands()
    {
        // The labels show the device key mapped to each game action, matching the shortcuts in
        // keyPressed.
        String drawKey = getKeyName(getKeyCode(GameCanvas.GAME_A));
        String unoKey = getKeyName(getKeyCode(GameCanvas.GAME_B));
        String doneKey = getKeyName(getKeyCode(GameCanvas.GAME_C));
        
        putCardCommand = new Command(language.get("game_put"), Command.SCREEN, 1);
        getCardCommand = new Command(language.get("game_draw") + " (" + drawKey + ")", Command.SCREEN, 2);
        sayUNOCommand = new Command(language.get("game_uno") + " (" + unoKey + ")", Command.SCREEN, 3);        
        nextCommand = new Command(language.get("done") + " (" + doneKey + ")", Command.SCREEN, 4);
        exitCommand = new Command(language.get("exit"), Command.EXIT, 5);
        
        setCommandListener(this);
        // Only exit is shown at first. The four turn commands are added on "put" and removed on
        // "next".
        addCommand(exitCommand);
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == exitCommand)
        {
            try
            {
                // Tells the host this player leaves. A failed send does not stop the exit.
                connector.send("exit");
            }
            catch(Exception e)
            {
            }
            
            controller.exit();
        }
        else if(command == putCardCommand)
            putCurrentCard();
        else if(command == nextCommand)
            nextPlayer();
        else if(command == sayUNOCommand)
            sayUNO();
        else if(command == getCardCommand)
            getCard();
    }

    public void keyPressed(int keyCode)
    {
        // Left and right steer the colour chooser while it is open and the hand selection
        // otherwise. They also work outside the player's turn.
        if(getGameAction(keyCode) == LEFT)
        {
            if(colorChooser.isActive())
                colorChooser.moveLeft();
            else
                cards.moveLeft();

            repaint();
        }
        else if(getGameAction(keyCode) == RIGHT)
        {
            if(colorChooser.isActive())
                colorChooser.moveRight();
            else
                cards.moveRight();

            repaint();
        }
        else if(myTurn)
        {
            if(getGameAction(keyCode) == FIRE)
                putCurrentCard();
            else if(getGameAction(keyCode) == GAME_A)
                getCard();
            else if(getGameAction(keyCode) == GAME_B)
                sayUNO();
            else if(getGameAction(keyCode) == GAME_C)
                nextPlayer();
        }
    }
    
    public void messageReceived()
    {
        try
        {
            // Each branch strips the keyword and one space, so "get 17" yields 17 from index 4 and
            // "accepted 58" yields 58 from index 9. A parse error or failed call drops the message
            // without any effect.
            if(connector.hasReceived())
            {
                String message = connector.receive();

                if(message.startsWith("get"))
                {
                    cards.addCard(Integer.parseInt(message.substring(4)));
                }
                else if(message.startsWith("currentplayer"))
                {
                    currentPlayer = message.substring(14);
                }
                else if(message.startsWith("currentcard"))
                {
                    cards.setCurrentCard(Integer.parseInt(message.substring(12)));
                }
                else if(message.startsWith("put"))
                {
                    // A new turn clears every per-turn flag and shows the turn commands.
                    myTurn = true;

                    hasSaidUNO = false;
                    hasPutCard = false;
                    numGotCards = 0;

                    addCommand(putCardCommand);
                    addCommand(getCardCommand);
                    addCommand(sayUNOCommand);
                    addCommand(nextCommand);
                }
                else if(message.startsWith("accepted"))
                {
                    // The host has confirmed a put, and only now is the card removed from the
                    // hand.
                    handleAccepted(Integer.parseInt(message.substring(9)));
                }
                else if(message.startsWith("next"))
                {
                    myTurn = false;

                    removeCommand(putCardCommand);
                    removeCommand(getCardCommand);
                    removeCommand(sayUNOCommand);
                    removeCommand(nextCommand);                
                }
                else if(message.startsWith("show"))
                    messageHandler.handleShowMessage(message.substring(5));

                // This check sits outside the chain above. It sends this hand's points to the host
                // and leaves through the controller without repainting.
                if(message.startsWith("lost"))
                {
                    try
                    {
                        connector.send("points " + cards.getPoints());
                    }
                    catch(Exception e)
                    {
                    }

                    controller.gameLost(message.substring(5));
                    return;
                }

                repaint();
            }
        }
        catch(Exception e)
        {
        }
    }

    private void putCurrentCard()
    {
        int selectedCard = cards.getSelectedCard();

        // Numbers above 55 are wild cards. The first press only opens the colour chooser. The
        // second press swaps the wild card in the hand for 56 plus the chosen colour, so choosing
        // 2 sends and keeps 58, which a later "accepted 58" can then remove.
        if(selectedCard > 55)
        {
            if(!colorChooser.isActive())
            {
                colorChooser.activate();
                repaint();
                return;
            }
            else
            {
                cards.removeCard(selectedCard);
                selectedCard = 56 + colorChooser.getSelectedColor();
                cards.addCard(selectedCard);
                colorChooser.inactivate();
            }
        }

        try
        {
            // Sending leaves the hand unchanged, since removal waits for "accepted".
            connector.send("put " + selectedCard);
        }
        catch(Exception e)
        {
            messageHandler.setMessageByCode("game_error");
        }

        repaint();
    }

    private void handleAccepted(int card)
    {
        hasPutCard = true;
        cards.removeCard(card);

        if(cards.size() == 0)
            handleWin();
    }

    private void handleWin()
    {
        WonScreen winner = new WonScreen(controller, language, connector);
        // The notifier moves to the WonScreen before "won" is sent, so any reply reaches the
        // WonScreen rather than this screen.
        connector.setNotifier(winner);

        try
        {
            connector.send("won");
        }
        catch(Exception e)
        {
        }

        controller.gameWon(winner);    
    }

    private void nextPlayer()
    {
        // Passing is allowed once a card was put or three cards were drawn.
        if(!hasPutCard && numGotCards < 3)
            messageHandler.setMessageByCode("game_not_put");
        else
        {
            try
            {
                // Ending the turn with one card left without having said UNO sends "nextnouno"
                // instead of "next".
                if(cards.size() == 1 && !hasSaidUNO)
                    connector.send("nextnouno");
                else
                    connector.send("next");
            }
            catch(Exception e)
            {
                messageHandler.setMessageByCode("game_error");
            }
        }

        repaint();
    }

    private void sayUNO()
    {
        // UNO counts only with exactly one card left. The flag is set even if the send then fails.
        if(cards.size() == 1)
        {
            try
            {
                hasSaidUNO = true;
                connector.send("uno");
            }
            catch(Exception e)
            {
                messageHandler.setMessageByCode("game_error");
            }
        }
        else
            messageHandler.setMessageByCode("game_not_uno");

        repaint();
    }

    private void getCard()
    {
        // Drawing stops after a put or after three draws, and the message tells which limit was
        // reached.
        if(!hasPutCard && numGotCards < 3)
        {
            ++numGotCards;

            try
            {
                connector.send("get");
            }
            catch(Exception e)
            {
                messageHandler.setMessageByCode("game_error");
            }
        }
        else if(hasPutCard)
            messageHandler.setMessageByCode("game_already_put");
        else
            messageHandler.setMessageByCode("game_three_drawn");

        repaint();
    }
    
    public void paint(Graphics g)
    {
        int x = g.getClipX();
        int y = g.getClipY();
        int w = g.getClipWidth();
        int h = g.getClipHeight();

        // The message bar and the button bar are each one text line plus 5 pixels tall. The rest
        // is halved between the play area and the hand. With a height of 300 and a 15-pixel font
        // this gives bars of 20 and two areas of 130.
        int messageHeight = g.getFont().getHeight() + 5;
        int buttonAreaHeight = messageHeight;
        int gamePlayAreaHeight = (h - messageHeight - buttonAreaHeight) / 2;
        int myCardsAreaHeight = gamePlayAreaHeight;

        int backgroundColor;

        if(myTurn)
            backgroundColor = BACKGROUND_COLOR_ACTIVE;
        else
            backgroundColor = BACKGROUND_COLOR_INACTIVE;
            
        // Card size follows the canvas on every repaint.
        cards.setDimensions(w, gamePlayAreaHeight);
        
        // Achtergrond
        g.setColor(0xaabbcc);
        g.fillRect(x, y, w, messageHeight);

        g.setColor(backgroundColor);
        g.fillRect(x, y + messageHeight, w, gamePlayAreaHeight);
        g.fillRect(x, y + messageHeight + gamePlayAreaHeight, w, myCardsAreaHeight);
        g.fillRect(x, y + messageHeight + gamePlayAreaHeight + myCardsAreaHeight, w, buttonAreaHeight);

        // Lijnen tussen de verschillende vensters
        g.setColor(0);
        g.drawLine(x, y + messageHeight, x + w, y + messageHeight);

        g.setColor(0x555555);
        g.drawLine(
            x,
            y + messageHeight + gamePlayAreaHeight,
            x + w,
            y + messageHeight + gamePlayAreaHeight
        );
                
        // Tekst bovenaan
        g.setColor(0);
        g.drawString(currentPlayer, x + w / 2, y + 2, Graphics.TOP | Graphics.HCENTER);

        // Speelplaats
        cards.paintCurrentCard(g, x + w / 2, y + messageHeight + gamePlayAreaHeight / 2);
        
        // Mijn kaarten
        cards.paintMyCards(g,
            x,
                y + messageHeight + gamePlayAreaHeight + myCardsAreaHeight / 2
        );

        // These are painted last so the message and the colour chooser lie over the cards.
        messageHandler.paint(g, x, y, w, messageHeight, gamePlayAreaHeight, myCardsAreaHeight, backgroundColor);
        colorChooser.paint(g, x, y, w, messageHeight, gamePlayAreaHeight, myCardsAreaHeight);
    }
    
    public Displayable getDisplayable()
    {
        return this;
    }
}
