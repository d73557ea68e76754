/*
 * Game canvases built on this class are full-screen before their own constructor code runs, since
 * this constructor runs first.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API FullCanvas, which no package registry serves: a MIDP 2.0 Canvas that
 * turns full-screen mode on when it is built. Nothing more of the Nokia API is provided.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
