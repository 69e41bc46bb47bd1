// Stand-in for SVGAPlayer (not served by any registry): a parsed animation - only its canvas size,
// frame rate and frame count are kept; sprites and images are not decoded.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    final float width;
    final float height;
    final int fps;
    final int frames;

    SVGAVideoEntity(float width, float height, int fps, int frames) {
        this.width = width;
        this.height = height;
        this.fps = fps > 0 ? fps : 20;
        this.frames = Math.max(frames, 1);
    }
}
