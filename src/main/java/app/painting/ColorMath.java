/*
 * Converts between RGB colors and HSL, with every component, hue included, as a fraction from 0 to
 * 1.
 */
package app.painting;

import com.badlogic.gdx.graphics.Color;

public abstract class ColorMath {

	/**
	 * q and p bound the lightness range, and each channel samples hueToRgb a third of a turn
	 * apart. Negative results are clamped to zero, and alpha is always 1.
	 */
	public static Color hslToColor(float h,float s,float l) {

		float q,p,r,g,b;

		if(l < 0.5d) {
			q = l * (1 + s);
		} else {
			q = (l + s) - ( s * l);
		}

		p = 2 * l - q;

		r = Math.max(0, ColorMath.hueToRgb(p, q, h + (1.0f / 3.0f)));
		g = Math.max(0, ColorMath.hueToRgb(p, q, h));
		b = Math.max(0, ColorMath.hueToRgb(p, q, h - (1.0f / 3.0f)));

		return new Color(r,g,b,1.0f);

	}

	private static float hueToRgb(float p, float q, float t) {

		if(t < 0)
			t += 1.0f;
		if(t > 1)
			t -= 1.0f;
		if(t * 6.0f < 1.0f)
			return p + (q - p) * 6.0f * t;
		if(t * 2.0f < 1.0f)
			return q;
		if(3.0f * t < 2.0f)
			return p + (q - p) * 6.0f * (2.0f / 3.0f - t);

		return p;
	}

	public static float[] rgbToHsl(Color rgbIn){

		float ret [] = {0.0f,0.0f,0.0f};

		float r = rgbIn.r;
		float g = rgbIn.g;
		float b = rgbIn.b;

		float min = Math.min(r, Math.min(g, b));
		float max = Math.max(r, Math.max(g, b));

		float h = 0.0f;
		float s = 0.0f;
		float l = (max + min) / 2.0f;

		if(min != max){
			if(max == r){
				// With red as the maximum, the +360 and modulo keep hue positive. For example,
				// r=1, g=0, b=0.5 gives (-30+360)%360 = 330.
				h = (60 * (g - b) / (max - min)+360) % 360;
			} else if(max == g){
				h = (60 * (b - r) / (max - min) + 120);
			} else if(max == b){
				h = (60 * (r - g) / (max - min) + 240);
			}
		}

		if(min != max){
			if(l <= 0.5f){
				s = (max - min) / (max + min); 
			} else {
				s = (max - min) / (2 - max - min);
			}
		} 

		ret[0] = h / 360;
		ret[1] = s ;
		ret[2] = l ;

		return(ret);

	}

}
