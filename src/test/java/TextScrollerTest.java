/*
 * Checks that text appended while the end mark shows goes to a new page once the mark is
 * dismissed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextScrollerTest {
    @Test
    public void textAddedWhileTheEndMarkShowsOpensTheNextPage() {
        TextScroller.setSize(176, 208);
        TextScroller.reset();
        TextScroller.appendText("甲#");
        while (!(Boolean) GameDriver.get(TextScroller.class, "showEndMark")) {
            TextScroller.tick();
        }
        TextScroller.appendText("乙");
        TextScroller.dismissEndMark();
        assertEquals("乙", ((String[]) GameDriver.get(TextScroller.class, "lines"))[0]);
    }
}
