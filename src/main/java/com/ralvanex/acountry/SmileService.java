/*
 * Draws a string of Unicode code points with a default Paint at the given size and returns its
 * pixels as an int array. The bitmap's width and height and the text's ascent are appended, so the
 * caller can rebuild the image.
 */
package com.ralvanex.acountry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class SmileService {
    public SmileService()
    {}
    
    // renders the code points to ARGB pixels followed by a 4-int tail: width, height, 0.0f, ascent
    public int[] makeBytes(int[] char_codes, double fontSize)
    {
        String text = new String();   
        for (int i = 0; i < char_codes.length; ++i)
        {            
            // Character.toChars turns code points above 0xFFFF into surrogate pairs and throws
            // IllegalArgumentException for invalid values.
            char[] charCode = Character.toChars(char_codes[i]);
            text = text + String.valueOf(charCode); 
        }
        
        Paint paint = new Paint();          
        paint.setTextSize((float)fontSize);
        
        // Drawing at a baseline of |ascent| puts the tops of the tallest glyphs at row 0.
        float x = 0, y = Math.abs(paint.ascent());
        float fontSpacing = paint.getFontSpacing();     
        float width = paint.measureText(text);
        
        int width_int = (int)Math.ceil(width);
        int height_int = (int)Math.ceil(fontSpacing);
        
        int[] array = {};
        if (width_int > 0 && height_int > 0)
        {
            Bitmap bitmap = Bitmap.createBitmap(width_int, height_int, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(text, x, y, paint);  
    
            // One int per pixel plus four tail ints: with 44 row bytes and a height of 20, that is
            // 44*20/4 + 4 = 224.
            int buf_size = 4 + bitmap.getRowBytes() * bitmap.getHeight()/4;
            IntBuffer intBuffer = IntBuffer.allocate(buf_size);
            bitmap.copyPixelsToBuffer(intBuffer);
    
            ByteBuffer attr = ByteBuffer.allocate(16);
            attr.putInt(width_int);
            attr.putInt(height_int);
            attr.putFloat(0);
            attr.putFloat(y);
            attr.rewind();
            
            // copyPixelsToBuffer leaves the position just after the pixels, so the four tail ints
            // land at the end. The floats go in as their raw bits, in ByteBuffer's default
            // big-endian order.
            intBuffer.put(attr.asIntBuffer());
            array = intBuffer.array();
        }
        else
        {
            // Empty text or a zero size yields only the four-int tail, with zero width and height.
            IntBuffer intBuffer = IntBuffer.allocate(4);
            ByteBuffer attr = ByteBuffer.allocate(16);
            attr.putInt(0);
            attr.putInt(0);
            attr.putFloat(0);
            attr.putFloat(y);
            attr.rewind();
            intBuffer.put(attr.asIntBuffer());
            array = intBuffer.array();
        }
        
        return array;
    }
}
