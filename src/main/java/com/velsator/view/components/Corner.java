/*
 * Simulates a page curl on a shared Canvas by dragging one corner of the front page to
 * frontCornerPoint. moveCorner clamps that point and calls calculatePoints. calculatePoints
 * derives the fold angle alpha, the fold's endpoints vertical and horizontal, and the clip paths
 * frontPath and backPath. render reads all of these, so moveCorner must run before the first
 * render; until then they are null. completeFlip, flipForward and flipBackward move the corner in
 * six steps, rendering and firing the caller's Event after each so it can push the canvas to the
 * screen, and finish by drawing the back image. Edge and shadow colours are derived from the paper
 * colour in HSV.
 */
package com.velsator.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.velsator.menu.Event;

public class Corner {

	public static final int TYPE_TOP_RIGHT = 1;
	public static final int TYPE_TOP_LEFT = 2;
	public static final int TYPE_BOTTOM_LEFT = 3;
	public static final int TYPE_BOTTOM_RIGHT = 4;
	
	private int cornerType = TYPE_BOTTOM_RIGHT;
	private PointF frontCornerPoint = new PointF();
	/**
	 * Fold angle in degrees, taken from asin of the vertical offset over the drag distance.
	 */
	private float alpha;
	/**
	 * Point where the fold line meets the page's vertical edge; horizontal is where it meets the
	 * horizontal edge.
	 */
	private PointF vertical;
	private PointF horizontal;
	/**
	 * backPath is the folded flap triangle (dragged corner, vertical, horizontal). frontPath is
	 * what remains visible of the front page.
	 */
	private Path backPath;
	private Path frontPath;
	
	private int paperColor = Color.WHITE;
	private int darkColor;
	private int paperEdgeColor;
	private int lightColor;
	private int transparentLightColor;
	
	/**
	 * Never modified, so front and back images are drawn untransformed at the origin.
	 */
	private Matrix matrix = new Matrix();
	
	private Bitmap frontImage;
	private Bitmap backImage;
	
	private GradientDrawable backShadow;
	private Canvas canvas;
	
	private Paint antialias;
	private Paint cornerPaint;
	
	public Corner(Canvas canvas,int cornerType,Bitmap frontImage,Bitmap backImage,int color) {
		this.cornerType = cornerType;
		this.frontImage = frontImage;
		this.backImage = backImage;
		this.canvas = canvas;
		paperColor = color;
		
		// Scaling the HSV value gives a darker variant: 20% brightness for the fold line here, 90%
		// for the paper edges below. The light colour adds 0.3 to the value.
		float[] hsv = new float[3];
		darkColor = paperColor;
		Color.colorToHSV(darkColor, hsv);
		hsv[2]*=0.2f;
		darkColor = Color.HSVToColor(hsv);
		
		hsv = new float[3];
		paperEdgeColor = paperColor;
		Color.colorToHSV(paperEdgeColor, hsv);
		hsv[2]*=0.9f;
		paperEdgeColor = Color.HSVToColor(hsv);
		
		
		hsv = new float[3];
		lightColor = paperColor;
		Color.colorToHSV(lightColor, hsv);
		hsv[2]+=0.3f;
		lightColor = Color.HSVToColor(hsv);
		
		// Uses the light colour's RGB with alpha 0, so gradients fade to transparent without
		// shifting hue.
		transparentLightColor = Color.argb(0, Color.red(lightColor),Color.green(lightColor), Color.blue(lightColor));
		
		cornerPaint = new Paint();
		// Alpha 30 lets the mirrored front image show only faintly through the flap.
		cornerPaint.setAlpha(30);
		cornerPaint.setAntiAlias(true);
		antialias =new Paint();
		antialias.setAntiAlias(true);
		backShadow = new GradientDrawable(Orientation.LEFT_RIGHT,new int[]{0xcc000000,0x00000000});
		
		// The starting point is the page corner that will be dragged, taken from the canvas size.
		switch(cornerType){
		case TYPE_TOP_LEFT:frontCornerPoint = new PointF(0,0);break;
		case TYPE_TOP_RIGHT:float width = canvas.getWidth();frontCornerPoint = new PointF(width,0);break;
		case TYPE_BOTTOM_LEFT:float height = canvas.getHeight();frontCornerPoint = new PointF(0,height);break;
		case TYPE_BOTTOM_RIGHT:width = canvas.getWidth();height = canvas.getHeight();frontCornerPoint = new PointF(width,height);break;
		}
		
	}
	
	public int getCornerType() {
		return cornerType;
	}

	public void setCornerType(int cornerType) {
		this.cornerType = cornerType;
	}
	
	/**
	 * Order matters. The back page goes first, then the front clipped to frontPath, then the
	 * shadow cast onto the back page, the edges and the front shadows. The flap and its shadows
	 * come last so they cover everything else.
	 */
	public void render(){
		drawBackImage();
		drawFrontImage();
		drawBackShadows();
		drawEdges();
		drawFrontShadows();
		drawCorner();
		drawCornerShadows();
	}
	
	private void drawEdges(){
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeWidth(2);
		p.setColor(darkColor);
		// The fold line is drawn dark; the two flap edges that run from the dragged corner use the
		// paper edge colour.
		canvas.drawLine(horizontal.x, horizontal.y, vertical.x, vertical.y, p);
		p.setColor(paperEdgeColor);
		canvas.drawLine(frontCornerPoint.x, frontCornerPoint.y, vertical.x, vertical.y, p);
		canvas.drawLine(frontCornerPoint.x, frontCornerPoint.y, horizontal.x, horizontal.y, p);
	}
	
	private void drawCornerShadows(){
		canvas.save();
		canvas.clipPath(backPath);
		switch(cornerType){
		// Each case moves the origin to a fold endpoint and rotates the gradient band, 100 px wide
		// along x, so it lies along the fold inside the flap.
		case TYPE_BOTTOM_RIGHT:canvas.translate(horizontal.x+1, horizontal.y+1);canvas.rotate(alpha+180);break;
		case TYPE_TOP_LEFT:canvas.translate(horizontal.x-1, horizontal.y-1);canvas.rotate(alpha);break;
		case TYPE_TOP_RIGHT:canvas.translate(vertical.x+1, vertical.y-1);canvas.rotate(180-alpha);break;
		case TYPE_BOTTOM_LEFT:canvas.translate(vertical.x-1, vertical.y+1);canvas.rotate(-alpha);break;
		}
		// Length chosen to span the whole fold line; both terms add the canvas height plus 50.
		int size = (int) Math.max(Math.abs(vertical.y)+ canvas.getHeight()+50, Math.abs(horizontal.x)+ canvas.getHeight()+50);
		GradientDrawable shadow = new GradientDrawable(Orientation.LEFT_RIGHT,new int[]{0xcc000000,0xcc444444,0xcc888888,lightColor,transparentLightColor,transparentLightColor});
		shadow.setBounds(0, 0, 100, size);
		shadow.draw(canvas);

		canvas.restore();		
	}
	
	private void drawFrontShadows(){
		int shadowSize = 30;
		canvas.save();
		canvas.clipPath(frontPath);
		// The origin moves to the dragged corner and turns by twice the fold angle, which aligns
		// it with the reflected page edges. It then steps back by shadowSize so both shadow strips
		// fall just outside the flap on the front page.
		canvas.translate(frontCornerPoint.x, frontCornerPoint.y);
		switch(cornerType){
		case TYPE_BOTTOM_RIGHT:canvas.rotate(alpha*2-90);
							   canvas.translate(-shadowSize, -shadowSize);break;
		case TYPE_TOP_LEFT:canvas.rotate(alpha*2+90);
						   canvas.translate(-shadowSize, -shadowSize);break;
		case TYPE_TOP_RIGHT:canvas.rotate(-alpha*2);
							canvas.translate(-shadowSize, -shadowSize);break;
		case TYPE_BOTTOM_LEFT:canvas.rotate(-alpha*2+180);
							  canvas.translate(-shadowSize, -shadowSize);break;
		}
		int size = Math.max(canvas.getHeight(), canvas.getWidth())+50;
		
		// The wedge runs from (0,0) to (30,30) down to (0,size). Its 45° cut at the corner keeps
		// this strip from overlapping the horizontal one clipped below.
		Path path = new Path();
		path.lineTo(shadowSize, shadowSize);
		path.lineTo(shadowSize, size);
		path.lineTo(0, size);
		canvas.save();
		canvas.clipPath(path);
		GradientDrawable shadow = new GradientDrawable(Orientation.LEFT_RIGHT,new int[]{0x00000000,0x66000000});
		shadow.setBounds(0, 0, shadowSize, size);
		shadow.draw(canvas);
		canvas.restore();
		
		canvas.save();
		// The mirror wedge for the horizontal strip, meeting the first along the same diagonal.
		Path clipPath = new Path();
		clipPath.lineTo(shadowSize, shadowSize);
		clipPath.lineTo(size, shadowSize);
		clipPath.lineTo(size, 0);
		canvas.clipPath(clipPath);
		shadow = new GradientDrawable(Orientation.TOP_BOTTOM,new int[]{0x00000000,0x66000000});
		shadow.setBounds(0, 0, size, shadowSize);
		shadow.draw(canvas);
		canvas.restore();
		
		canvas.restore();
	}
	
	private void drawBackShadows(){
		canvas.save();
		switch(cornerType){
		// The 60 px band of backShadow, from dark to clear, is laid from a fold endpoint along the
		// fold on the back page's side.
		case TYPE_BOTTOM_RIGHT:canvas.translate(vertical.x , vertical.y);canvas.rotate(alpha);break;
		case TYPE_TOP_LEFT:canvas.translate(vertical.x, vertical.y);canvas.rotate(alpha-180);break;
		case TYPE_TOP_RIGHT:canvas.translate(horizontal.x, horizontal.y);canvas.rotate(-alpha);break;
		case TYPE_BOTTOM_LEFT:canvas.translate(horizontal.x, horizontal.y);canvas.rotate(180-alpha);break;
		}
		int size = (int) Math.max(Math.abs(vertical.y)+ canvas.getHeight()+50, Math.abs(horizontal.x)+ canvas.getHeight()+50);
		backShadow.setBounds(0, 0, 60, size);
		backShadow.draw(canvas);
		canvas.restore();
	}
	
	private void drawCorner(){
		canvas.save();
		canvas.clipPath(backPath);
		// The front image is flipped vertically, shifted and rotated about the dragged corner by
		// 180 ± twice the fold angle. The flap therefore shows the page mirrored across the fold.
		Matrix matrix = new Matrix();
		switch(cornerType){
		case TYPE_TOP_RIGHT:matrix.postScale(1, -1);matrix.postTranslate(frontCornerPoint.x-canvas.getWidth(), frontCornerPoint.y);
							   matrix.postRotate(180-alpha*2,frontCornerPoint.x,frontCornerPoint.y);break;
		case TYPE_TOP_LEFT:matrix.postScale(1, -1);matrix.postTranslate(frontCornerPoint.x, frontCornerPoint.y);
						   matrix.postRotate(alpha*2+180,frontCornerPoint.x,frontCornerPoint.y);break;
		case TYPE_BOTTOM_LEFT:matrix.postScale(1, -1);matrix.postTranslate(frontCornerPoint.x, canvas.getHeight()+frontCornerPoint.y);
							matrix.postRotate(180-alpha*2,frontCornerPoint.x,frontCornerPoint.y);break;
		case TYPE_BOTTOM_RIGHT:matrix.postScale(1, -1);matrix.postTranslate(frontCornerPoint.x-canvas.getWidth(), canvas.getHeight()+frontCornerPoint.y);
							  matrix.postRotate(alpha*2+180,frontCornerPoint.x,frontCornerPoint.y);break;
		}
		Paint p = new Paint();
		p.setColor(paperColor);
		// The flap is filled with paper colour first, so the faint bitmap on top reads as a print
		// showing through.
		canvas.drawPath(backPath, p);
		canvas.drawBitmap(frontImage, matrix, cornerPaint);
		canvas.restore();
	}
	
	private void drawFrontImage(){
		canvas.save();
		canvas.clipPath(frontPath);
		canvas.drawBitmap(frontImage, matrix, antialias);
		canvas.restore();
	}
	
	private void drawBackImage(){
		canvas.drawBitmap(backImage, matrix,null);
	}

	public void moveCorner(float x,float y){
		// Integer division, so a 600 px width gives a limit of 20. Keeping the corner that far
		// from its own edges leaves both deltas in calculatePoints positive, which keeps the
		// divisions by sin and cos finite for a canvas at least 30 px wide.
		float limitX = canvas.getWidth()/30;
		float limitY = canvas.getHeight()/30;
		if((cornerType==TYPE_BOTTOM_LEFT || cornerType==TYPE_TOP_LEFT)&& x<=limitX) x = limitX;
		if((cornerType==TYPE_BOTTOM_RIGHT || cornerType==TYPE_TOP_RIGHT) && x>=canvas.getWidth()-limitX) x = canvas.getWidth()-limitX;
		if((cornerType==TYPE_TOP_RIGHT || cornerType==TYPE_TOP_LEFT) && y<=limitY) y = limitY;
		if((cornerType==TYPE_BOTTOM_RIGHT || cornerType==TYPE_BOTTOM_LEFT) && y>=canvas.getHeight()-limitY) y = canvas.getHeight()-limitY;
		frontCornerPoint = new PointF(x,y);
		calculatePoints();
	}
	
	private void calculatePoints(){
		float x = frontCornerPoint.x;
		float y = frontCornerPoint.y;
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		float width_delta = 0;
		float height_delta = 0;
		
		switch(cornerType){
		case TYPE_BOTTOM_RIGHT:height_delta = height-y;width_delta = width-x;break;
		case TYPE_TOP_RIGHT:height_delta = y;width_delta = width-x;break;
		case TYPE_BOTTOM_LEFT:height_delta = height-y;width_delta = x;break;
		case TYPE_TOP_LEFT:height_delta = y;width_delta = x;break;
		}
		
		// The fold is the perpendicular bisector of the segment from page corner to dragged point,
		// and h is that segment's length.
		float h = (float) Math.sqrt(height_delta*height_delta+width_delta*width_delta);
		float sin = 0;
		float cos = 0;
		// sin and cos stay 0 only when the point sits exactly on the page corner.
		if(height_delta==0 && h==0){
		}else{
			sin = height_delta/h;
		}
		if(width_delta==0 && h==0){
		}else{
			cos = width_delta/h;
		}
		double hypotenuseAngleRad = Math.asin(sin);
		alpha = (float) Math.toDegrees(hypotenuseAngleRad);
		// Distances from the page corner to the fold along each edge. With deltas 30 and 40, h is
		// 50, sin 0.8 and cos 0.6, giving catetus_v 31.25 and catetus_h ≈ 41.67.
		float catetus_v = h/(2*sin);
		float catetus_h = h/(2*cos);
		
		//画面裹时四个拐角的各自公式
		backPath = new Path();
		frontPath = new Path();
		// The flap triangle starts at the dragged point. Clipping and filling treat the path as
		// closed.
		backPath.moveTo(x, y);
		switch(cornerType){
		// With no moveTo, this frontPath starts at the canvas origin.
		case TYPE_TOP_RIGHT:vertical = new PointF(width,catetus_v);horizontal = new PointF(width-catetus_h,0);
							   frontPath.lineTo(width-catetus_h,0);frontPath.lineTo(width,catetus_v);
							   frontPath.lineTo(width,height);frontPath.lineTo(0,height);
							   backPath.lineTo(width,catetus_v);backPath.lineTo(width-catetus_h,0);
							   break;
		case TYPE_TOP_LEFT:vertical = new PointF(0,catetus_v);horizontal = new PointF(catetus_h,0);
						   frontPath.moveTo(catetus_h, 0);frontPath.lineTo(width, 0);frontPath.lineTo(width, height);
						   frontPath.lineTo(0, height);frontPath.lineTo(0,catetus_v);
						   backPath.lineTo(0,catetus_v);backPath.lineTo(catetus_h,0);
			break;
			
		case TYPE_BOTTOM_LEFT:vertical = new PointF(0,height-catetus_v);horizontal = new PointF(catetus_h,height);
							frontPath.moveTo(0,0);frontPath.lineTo(width, 0);frontPath.lineTo(width,height);
							frontPath.lineTo(catetus_h, height);frontPath.lineTo(0,height-catetus_v);
							backPath.lineTo(0,height-catetus_v);backPath.lineTo(catetus_h,height);
			break;
			
		case TYPE_BOTTOM_RIGHT:vertical = new PointF(width,height-catetus_v);horizontal = new PointF(width-catetus_h,height);
							  frontPath.moveTo(0,0);frontPath.lineTo(width,0);frontPath.lineTo(width,height-catetus_v);
							  frontPath.lineTo(horizontal.x, height);frontPath.lineTo(0,height);
							  backPath.lineTo(width,height-catetus_v);backPath.lineTo(horizontal.x,height);
			break;
		}
	}
	
	/**
	 * Returns false when the corner has not travelled far enough. In that case the unflipped front
	 * is redrawn and the event fired once; otherwise the animation runs.
	 */
	public boolean completeFlip(final Event flushEvent){
		boolean needFlip = true;
		if(!canCompleteFlip()){
			needFlip = false;
			canvas.drawBitmap(frontImage, matrix, null);
			try {
				flushEvent.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			float xStep=0,yStep=0;
			int steps = 6;
			switch(cornerType){
			// Over six steps, x travels to −width for right corners and to 2×width for left
			// corners, while y travels to its own edge. With width 600 and x 400, xStep is about
			// −166.7. moveCorner's clamp keeps y limitY short of a bottom or top edge.
			case TYPE_TOP_RIGHT:xStep = -(frontCornerPoint.x+canvas.getWidth())/steps;yStep=-frontCornerPoint.y/steps;break;
			case TYPE_TOP_LEFT:xStep = (2*canvas.getWidth()-frontCornerPoint.x)/steps;yStep=-frontCornerPoint.y/steps;break;
			case TYPE_BOTTOM_RIGHT: xStep = -(frontCornerPoint.x+canvas.getWidth())/steps;yStep=(canvas.getHeight()-frontCornerPoint.y)/steps;break;
			case TYPE_BOTTOM_LEFT: xStep = (2*canvas.getWidth()-frontCornerPoint.x)/steps;yStep=(canvas.getHeight()-frontCornerPoint.y)/steps;break;
			}
			flip(flushEvent,xStep,yStep);
		}
		return needFlip;
	}
	
	/**
	 * A flip completes only if the corner has moved at least a quarter of the width from its
	 * starting side. With width 600, a right corner at x = 500 is only 100 in, under 150, so the
	 * flip fails.
	 */
	public boolean canCompleteFlip(){
		boolean canFlip = true;
		switch(cornerType){
		case TYPE_BOTTOM_LEFT:
		case TYPE_TOP_LEFT: 
			if(frontCornerPoint.x < canvas.getWidth()*0.25){
				canFlip = false;
			}
			break;
		case TYPE_BOTTOM_RIGHT:
		case TYPE_TOP_RIGHT:
			if((canvas.getWidth()-frontCornerPoint.x) < canvas.getWidth()*0.25){
				canFlip = false;
			}
			break;
		}
		return canFlip;
	}
	
	public void flipForward(Event fipExecuteEvent){
		// Forces a bottom-right flip starting from the right edge at 80% of the height.
		cornerType = Corner.TYPE_BOTTOM_RIGHT;
		frontCornerPoint.x=canvas.getWidth();
		frontCornerPoint.y=(float) (canvas.getHeight()*0.8);
		float xStep = -(frontCornerPoint.x+canvas.getWidth())/6;
		float yStep=(canvas.getHeight()-frontCornerPoint.y)/6;
		flip(fipExecuteEvent, xStep, yStep);
	}
	
	public void flipBackward(Event fipExecuteEvent){
		// Mirror of flipForward, starting from the left edge.
		cornerType = Corner.TYPE_BOTTOM_LEFT	;
		frontCornerPoint.x=0;
		frontCornerPoint.y=(float) (canvas.getHeight()*0.8);
		float xStep = (2*canvas.getWidth()-frontCornerPoint.x)/6;
		float yStep=(canvas.getHeight()-frontCornerPoint.y)/6;
		flip(fipExecuteEvent, xStep, yStep);
	}
	
	private void flip(Event flipExecuteEvent,float xStep,float yStep){
		// Each of the six frames moves the corner, redraws and lets the caller flush.
		for(int i=0;i<6;i++){
			moveCorner(frontCornerPoint.x+xStep, frontCornerPoint.y+yStep);
			calculatePoints();
			render();
			try {
				flipExecuteEvent.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The last frame shows the back page alone before one final flush.
		canvas.drawBitmap(backImage, matrix, null);
		try {
			flipExecuteEvent.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
