/*
 * A MIDlet that shows a full-screen canvas marking where each of up to 20 pointers was pressed,
 * dragged and released. Each pointer callback reads the pointer index from a system property,
 * updates that pointer's slots in the shared arrays and requests a repaint, which redraws
 * everything from those arrays. pressed counts presses minus releases. The drag point lists are
 * locked on dragCoords by both pointerDragged and paint.
 */
package pointertest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PointerTestMIDlet extends MIDlet {

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        Canvas c = new Canvas() {

            // Per pointer: [0],[1] is the press point and [2],[3] the latest drag or release
            // point, with Integer.MIN_VALUE meaning unset.
            private int[][] coords = new int[20][4];
            private int[] dragCount = new int[20];
            // Each pointer gets 10 empty slots for {x,y} drag points, and dragCount says how many
            // are filled.
            private int[][][] dragCoords =  new int[20][10][];
            private int pressed;
            {
                for(int i=0;i<20;i++) {
                    coords[i][0] = coords[i][1] = coords[i][2] = coords[i][3] = Integer.MIN_VALUE;
                }
            }
            
            protected void paint(Graphics g) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0x000000);
                g.drawString(pressed + "", 10, 10,0);
                for(int i=0;i<20;i++) {
                    int[] coord = coords[i];
                    if (coord[0] != Integer.MIN_VALUE) {
                        g.setColor(0xff0000);
                        // Red 4x4 box centred on the press point.
                        g.drawRect(coord[0] - 2, coord[1] - 2, 4, 4);
                    }
                    if (coord[2] != Integer.MIN_VALUE) {
                        g.setColor(0x00ff00);
                        g.drawRect(coord[2] - 2, coord[3] - 2, 4, 4);
                        int count = dragCount[i];
                        if (count > 0) {
                            if (coord[0] != Integer.MIN_VALUE) {
                                g.setColor(0x0000ff);
                                // Blue line from the press point to the first drag point.
                                g.drawLine(coord[0], coord[1], dragCoords[i][0][0], dragCoords[i][0][1]);
                            }
                            synchronized(dragCoords) {
                                for(int j=0;j<count-1;j++) {
                                    g.setColor(0x0000ff);
                                    g.drawLine(dragCoords[i][j][0], dragCoords[i][j][1], dragCoords[i][j+1][0],dragCoords[i][j+1][1]);                            
                                    g.setColor(0xff00ff);
                                    g.drawRect(dragCoords[i][j][0] - 1, dragCoords[i][j][1] - 1, 2, 2);
                                }
                            }
                        }
                    }
                }
            }
            
            public void pointerPressed(int x,int y) {
                pressed++;
                int i = 0;
                try {
                    // If the property is absent or not a number, parsing throws and the pointer
                    // index stays 0.
                    i = Integer.parseInt(System.getProperty("com.nokia.pointer.number"));
                } catch (Exception e) {}
                // When the first pointer goes down after all were released, every pointer's press
                // mark is cleared, but older end marks and paths stay.
                if(pressed == 1) {
                    for(int j=0;j<20;j++) {
                        coords[j][0] = coords[j][1] = Integer.MIN_VALUE;
                    }
                }
                coords[i][0] = x;
                coords[i][1] = y;
                // Starts this pointer's stroke fresh, with no end point and an empty drag path.
                coords[i][2] = Integer.MIN_VALUE;
                coords[i][3] = Integer.MIN_VALUE;
                dragCount[i] = 0;
                repaint();
            }
            
            public void pointerDragged(int x,int y) {
                int i = 0;
                try {
                    i = Integer.parseInt(System.getProperty("com.nokia.pointer.number"));
                } catch (Exception e) {
                }
                synchronized(dragCoords) {
                    // Post-increment, so idx is the slot for this point and the count already
                    // includes it.
                    int idx = dragCount[i]++;
                    if (idx >= dragCoords[i].length) {
                        // grow the drag buffer, keeping the points recorded so far
                        System.arraycopy(dragCoords[i], 0, dragCoords[i] = new int[idx+10][], 0, idx);
                    }
                    dragCoords[i][idx] = new int[]{x,y};
                }
                coords[i][2] = x;
                coords[i][3] = y;
                repaint();
            }
            
            public void pointerReleased(int x,int y) {
                pressed--;
                int i = 0;
                try {
                    i = Integer.parseInt(System.getProperty("com.nokia.pointer.number"));
                } catch (Exception e) {}
                // A release moves only the end mark and adds no drag point.
                coords[i][2] = x;
                coords[i][3] = y;
                repaint();
            }
        };
        
        c.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(c);
        
    }

}
