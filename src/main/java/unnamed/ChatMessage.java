package unnamed;

final class ChatMessage {

    private final MessageScreen owner;

    public ChatMessage(MessageScreen screen, int index, String senderName, String message, String subtitle, int category) {
        owner = screen;
        this.index = index;
        sender = senderName;
        text = message;
        this.subtitle = subtitle;
        this.category = category;
        // Keeps 30 pixels of the owner's width free, so owner.width must already be set.
        displayText = truncate(owner.width - 30, sender + ": " + text);
    }

    // Shortens the text so that it fits the width together with the trailing "...".
    private static String truncate(int aWidth, String aString) {
        String result = "";
        // Both branches append the ellipsis, so text that fits also ends with "...".
        if (BitmapFont.textWidth(aString) + BitmapFont.textWidth("...") >= aWidth) {
            // Keeps the prefix just before the first one that reaches the width.
            for (int i = 1; i <= aString.length(); i++) {
                if (BitmapFont.textWidth(aString.substring(0, i)) + BitmapFont.textWidth("...") >= aWidth) {
                    result = aString.substring(0, i - 1);
                    break;
                }
            }
        } else {
            result = aString;
        }
        return result + "...";
    }
    public String sender;
    public String text;
    public String subtitle;
    public String displayText;
    public int index;
    public int category;
    public int opened;
}
