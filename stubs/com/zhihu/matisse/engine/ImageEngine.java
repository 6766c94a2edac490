/*
 * Stand-in for Matisse's ImageEngine (com.zhihu.matisse, not served): the thumbnail loader handed
 * to a picker request. The stand-in picker draws no thumbnails of its own.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
