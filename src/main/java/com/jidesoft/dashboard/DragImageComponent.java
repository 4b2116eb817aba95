package com.jidesoft.dashboard;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows an image of a dragged component, as its place holder or as the image that follows the mouse.
 */
public class DragImageComponent extends JComponent {
    private final BufferedImage image;
    private final float alpha;

    /**
     * Creates a component that shows the image opaque.
     *
     * @param image the image
     */
    public DragImageComponent(BufferedImage image) {
        this(image, 1f);
    }

    /**
     * Creates a component that shows the image at the given alpha.
     *
     * @param image the image
     * @param alpha from 0 (invisible) to 1 (opaque)
     */
    public DragImageComponent(BufferedImage image, float alpha) {
        this.image = image;
        this.alpha = alpha;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(image.getWidth(), image.getHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            g2.drawImage(image, 0, 0, this);
        }
        finally {
            g2.dispose();
        }
    }
}
