/*
 * Holds one grid cell's image, name and status views; YongHuAdapter keeps it as the cell's tag.
 */
package com.torverex.demo;

import android.widget.ImageView;
import android.widget.TextView;

//小技巧
class ImgTextWrapper {
	ImageView imageView;
	TextView textView;
	TextView status;
}
