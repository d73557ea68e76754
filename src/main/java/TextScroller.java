/*
 * Reveals queued text in a three-line box a few pixels per frame, and scrolls the box up when more
 * text is waiting. appendText queues characters in pendingText, and consumeInput cuts them into
 * lines of at most 13 characters in lines[]. tick then advances the reveal, scroll and pause state
 * held in shared static fields, and paint draws the box from that state. '^' ends a line, '~'
 * pauses briefly, and '#' waits with a blinking marker until dismissEndMark is called. setSize has
 * to run first because it creates the buffers, and reset sets the horizontal text position.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextScroller {
    
    /**
     * These markers are consumed by consumeInput and are never drawn.
     */
    private static final char FLUSH_MARK = '~';
    private static final char LINE_BREAK = '^';
    private static final char BREAK_MARK = '#';
    
    /**
     * 13 characters of 12 px each give the 156 px line width that reset, paint and tick use as a
     * literal.
     */
    private static final int MAX_LINE_CHARS = 13;
    private static final int LINE_CAPACITY = 3;
    private static final int VISIBLE_LINES = 3;
    
    private static final int LINE_HEIGHT = 12;
    private static final int ROW_HEIGHT = 12;
    private static final int FONT_SIZE = 8;
    
    private static int screenWidth;
    private static int screenHeight;
    private static int viewWidth;
    private static int viewHeight;
    private static int textX;
    private static int textY = 1;
    private static StringBuffer pendingText;
    private static StringBuffer lineBuffer;
    private static String[] lines = new String[LINE_CAPACITY];
    /**
     * lineCount counts committed lines, cursorLine is the line being revealed, and cursorX is how
     * many pixels of it are shown.
     */
    private static int lineCount = 0;
    private static int pauseTicks = 0;
    private static int cursorLine = 0;
    private static int cursorX = 0;
    private static boolean idle = true;
    /**
     * scrollStep is shared: it counts reveal steps while not scrolling and scroll steps while
     * scrolling.
     */
    private static int scrollStep = 0;
    private static boolean scrolling = false;
    private static boolean inputDone = true;
    private static int scrollOffset = 0;
    private static boolean pendingFlush = false;
    private static boolean paused = false;
    private static boolean showEndMark = false;
    private static boolean pendingBreak = false;
    private static int arrowFrame = 0;

    /**
     * Moves characters from the head of pendingText into lines[] until every slot is full, a
     * marker is met or the queue empties. On a marker, the partial line is stored in
     * lines[lineCount] without advancing lineCount, so lineBuffer keeps it and text after the
     * marker continues the same line.
     */
    private static void consumeInput() {
        while (true) {
            if (pendingText.length() < 1) {
                inputDone = true;
                return;
            }
            if (pendingText.charAt(0) == BREAK_MARK) {
                pendingBreak = true;
                pendingText.deleteCharAt(0);
                lines[lineCount] = lineBuffer.toString();
                break;
            }
            if (pendingText.charAt(0) == FLUSH_MARK) {
                pendingFlush = true;
                pendingText.deleteCharAt(0);
                lines[lineCount] = lineBuffer.toString();
                break;
            }
            if (pendingText.charAt(0) == LINE_BREAK) {
                lines[lineCount] = lineBuffer.toString();
                lineBuffer.delete(0, lineBuffer.length());
                lineCount++;
                pendingText.deleteCharAt(0);
                if (lineCount < LINE_CAPACITY) {
                    continue;
                }
            } else {
                lineBuffer.append(pendingText.charAt(0));
                pendingText.deleteCharAt(0);
                // A line is committed at 13 characters or when the queue runs out, so appending
                // "HELLO" alone commits one 5-character line.
                if (lineBuffer.length() < MAX_LINE_CHARS && pendingText.length() >= 1) {
                    continue;
                }
                lines[lineCount] = lineBuffer.toString();
                lineBuffer.delete(0, lineBuffer.length());
                lineCount++;
                if (lineCount < LINE_CAPACITY) {
                    continue;
                }
            }
            break;
        }
        // Reached after a marker or full slots, so inputDone stays false while text remains
        // queued.
        if (pendingText.length() < 1) {
            inputDone = true;
            return;
        }
    }

    static void appendText(String text) {
        if (text == null) return;
        pendingText.append(text);
        idle = false;
        inputDone = false;
        // While a marker is pending or every slot is full, text is only queued, and tick or
        // dismissEndMark consumes it later.
        if (lineCount < LINE_CAPACITY && !pendingFlush && !pendingBreak && !showEndMark) {
            consumeInput();
        }
    }

    static void reset() {
        pendingText.delete(0, pendingText.length());
        lineBuffer.delete(0, lineBuffer.length());
        for (int i = 0; i < LINE_CAPACITY; i++) {
            lines[i] = "";
        }
        lineCount = 0;
        pauseTicks = 0;
        cursorLine = 0;
        cursorX = 0;
        idle = true;
        scrollStep = 0;
        scrolling = false;
        inputDone = true;
        textY = 1;
        // Centers the 156 px text block, so a 176 px wide screen gives textX = 10.
        textX = (screenWidth - 156) / 2;
        scrollOffset = 0;
        pendingFlush = false;
        paused = false;
        showEndMark = false;
        pendingBreak = false;
        arrowFrame = 0;
    }

    static void paint(Graphics canvas, int offsetX, int offsetY) {
        // Drops any translation left by the caller, so offsetX and offsetY are absolute.
        canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
        canvas.translate(offsetX, offsetY);
        canvas.setClip(0, 0, viewWidth, viewHeight);
        canvas.setColor(0);
        canvas.fillRect(0, 0, viewWidth, viewHeight);
        canvas.setColor(255, 255, 255);
        // The clip starts at textY, so a line scrolling upward is cut off at the top edge.
        canvas.setClip(0, textY, viewWidth, viewHeight);
        // 32 and 8 are the MIDP Font constants for the monospace face and the small size.
        canvas.setFont(Font.getFont(32, Font.STYLE_PLAIN, FONT_SIZE));
        for (int i = 0; i <= cursorLine && i < VISIBLE_LINES; i++) {
            if (lines[i] == null) return;
            canvas.drawString(lines[i], textX, textY + i * LINE_HEIGHT + scrollOffset, Graphics.TOP | Graphics.LEFT);
        }
        // Hide the not yet revealed part of the current line
        canvas.setColor(0);
        canvas.fillRect(textX + cursorX, textY + cursorLine * ROW_HEIGHT, 156 - cursorX, LINE_HEIGHT);
        // arrowFrame cycles from 0 to 3, so the marker shows on two ticks out of four and blinks.
        if (showEndMark && arrowFrame > 1) {
            canvas.setColor(255, 255, 0);
            canvas.drawChar('V', viewWidth - 2, viewHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
        }
        canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
        canvas.setClip(0, 0, screenWidth, screenHeight);
    }

    static void setSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        viewWidth = screenWidth;
        // Three rows of 12 px plus 5 px give a 41 px high box.
        viewHeight = VISIBLE_LINES * LINE_HEIGHT + 5;
        pendingText = new StringBuffer();
        lineBuffer = new StringBuffer();
        for (int i = 0; i < LINE_CAPACITY; i++) {
            lines[i] = "";
        }
    }

    static boolean isIdle() {
        return idle;
    }

    /**
     * Unlike reset, this keeps pendingText, so the text after '#' starts in a fresh, empty box.
     */
    static void dismissEndMark() {
        if (!showEndMark) return;
        showEndMark = false;
        lineBuffer.delete(0, lineBuffer.length());
        for (int i = 0; i < LINE_CAPACITY; i++) {
            lines[i] = "";
        }
        lineCount = 0;
        pauseTicks = 0;
        cursorLine = 0;
        cursorX = 0;
        scrollStep = 0;
        scrolling = false;
        textY = 1;
        textX = (screenWidth - 156) / 2;
        scrollOffset = 0;
        consumeInput();
    }

    static void tick() {
        if (idle) return;
        if (showEndMark) {
            arrowFrame++;
            if (arrowFrame > 3) arrowFrame = 0;
            return;
        }
        // pauseTicks reaches 4 on the fourth paused tick, so a '~' pause lasts four ticks.
        if (paused) {
            pauseTicks++;
            if (pauseTicks > 3) {
                pauseTicks = 0;
                paused = false;
                consumeInput();
            }
            return;
        }
        if (scrolling) {
            scrollStep++;
            // The offset moves 4 px per step. Step 3 gives -12, which is not past 12, and step 4
            // gives -16, so a scroll takes four ticks before the lines shift up and a new third
            // line is consumed.
            scrollOffset = -scrollStep * ROW_HEIGHT / 3;
            if (-scrollOffset > LINE_HEIGHT) {
                scrolling = false;
                scrollOffset = 0;
                lines[0] = lines[1];
                lines[1] = lines[2];
                cursorLine = VISIBLE_LINES - 1;
                lineCount = VISIBLE_LINES - 1;
                consumeInput();
                scrollStep = 0;
            }
            return;
        }
        // Every committed line is revealed at this point. The box scrolls only once at least two
        // lines are committed, and otherwise more input fills the free slots.
        if (cursorLine >= lineCount && !pendingFlush && !pendingBreak) {
            if (!inputDone) {
                if (lineCount >= VISIBLE_LINES - 1) {
                    scrolling = true;
                    scrollStep = 0;
                } else {
                    consumeInput();
                }
            } else {
                idle = true;
            }
            return;
        }
        // cursorX works out to scrollStep * 156 / 8, giving 0, 19, 39, 58, 78 px and so on.
        cursorX = scrollStep * MAX_LINE_CHARS * ROW_HEIGHT / 8;
        // A marker takes effect only once the partial line it follows is fully revealed.
        if (cursorLine >= lineCount && cursorX > lines[cursorLine].length() * ROW_HEIGHT) {
            if (pendingFlush) {
                pendingFlush = false;
                paused = true;
                pauseTicks = 0;
                return;
            }
            if (pendingBreak) {
                pendingBreak = false;
                showEndMark = true;
                return;
            }
        }
        // A 5-character line is 60 px wide, so cursorX 78 at step 4 moves on to the next line. A
        // full 13-character line moves on at step 9, where 175 > 156.
        if (cursorX > 156 || cursorX > lines[cursorLine].length() * ROW_HEIGHT) {
            cursorLine++;
            cursorX = 0;
            scrollStep = 0;
            return;
        }
        scrollStep++;
    }
}
