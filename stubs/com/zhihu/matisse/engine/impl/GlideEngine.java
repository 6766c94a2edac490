/*
 * Stand-in for Matisse's GlideEngine (com.zhihu.matisse, not served): the Glide thumbnail loader
 * handed to a picker request.
 */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
