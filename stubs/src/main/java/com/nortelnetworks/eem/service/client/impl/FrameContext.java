package com.nortelnetworks.eem.service.client.impl;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the host's frame context. The stand-in host runs none, so getCurrent() gives null.
 */
public class FrameContext {

  /**
   * Makes an image of a stream.
   * 
   * @param in The image's bytes.
   * @return The image.
   * @throws IOException If the stream cannot be read.
   */
  public static Image getImage(InputStream in) throws IOException {
    return ImageIO.read(in);
  }

  /**
   * Returns the host's running frame context.
   * 
   * @return null: the stand-in host runs none.
   */
  public static FrameContext getCurrent() {
    return null;
  }

  /**
   * Ends the host.
   */
  public void shutdown() {
    System.exit(0);
  }
}
