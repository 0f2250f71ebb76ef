/*
 * One board cell with a colour id, a grid position and a pixel position. Grid moves only set a
 * target pixel position; render then slides the drawn position toward it by 20 pixels per frame,
 * so isMoving stays true until rendering catches up. Selection adds a short hop and an overlay
 * image. Save and load keep only id, column and row.
 */
package com.torvomex.android.xmxx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 代表一个方块宝石等
 */
public class Block {
	
	public static final int WIDTH = 48; // 方块宽度
	public static final int HEIGHT = 49; // 方块高度
	public static final int X_SPEED = 20; // 水平移动速度(像素/帧)
	public static final int Y_SPEED = 20; // 垂直移动速度(像素/帧)

	/**
	 * These ids index the image array passed to render; index 0 is the selection overlay, not a
	 * block colour.
	 */
	public static final int BLOCK_SELECTED = 0;
	public static final int BLOCK_GREEN = 1;
	public static final int BLOCK_PURPLE = 2;
	public static final int BLOCK_RED = 3;
	public static final int BLOCK_YELLOW = 4;
	public static final int BLOCK_BLUE = 5;
	
	private int id; // 方块id(BLOCK_GREEN等)
	private int x; // 图片的x坐标
	private int y; // 图片的y坐标
	private int col; // 所在列
	private int row; // 所在行
	private int offsetY; // 棋盘的垂直偏移
	private int newX; // 新x坐标
	private int newY; // 新y坐标
	private int jump; // 选中后跳
	private boolean isMarked; // 是否标记
	private boolean isSelected; // 是否选中
	
	public Block(int id, int col, int row, int offsetY) {
		this.id = id;
		this.offsetY = offsetY;
		setPosition(col, row);
	}
	
	/**
	 * The block starts at the given y, but its target stays at its row, so it slides from there
	 * into place.
	 */
	public Block(int id, int col, int row, int offsetY, int y) {
		this(id, col, row, offsetY);
		this.y = y;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getCol() {
		return col;
	}
	
	public int getRow() {
		return row;
	}
	
	/**
	 * 设定方块所在的列和行（同时改动方块位置）
	 * @param col 方块所在列(-1表示不变)
	 * @param row 方块所在行(-1表示不变)
	 */
	public void setPosition(int col, int row) {
		if (col != -1) {
			this.col = col;
			// Column 2 and row 3 with offsetY 100 place the block at x 96 and y 247; the target is
			// set too, so there is no slide.
			x = col * WIDTH;
			newX = x;
		}
		if (row != -1) {
			this.row = row;
			y = offsetY + row * HEIGHT;
			newY = y;
		}
	}
	
	/**
	 * 移动方块 
	 * @param colOffset 所移动的列数
	 * @param rowOffset 所移动的行数
	 */
	public void move(int colOffset, int rowOffset) {
		if (colOffset != 0) {
			col += colOffset;
			newX = col * WIDTH;
		}
		if (rowOffset != 0) {
			row += rowOffset;
			newY = offsetY + row * HEIGHT;
		}
	}
	
	/**
	 * 方块是否正在移动中
	 */
	public boolean isMoving() {
		return (x != newX) || (y != newY);
	}

	/**
	 * 绘制该方块
	 * @param g2d 使用SpriteBatch
	 */
	public void render(SpriteBatch g2d, TextureRegion[] img_block) {
		// Steps are clamped to the target: y moving from 100 toward 147 goes 120, 140, 147.
		if (y != newY) {
			if (y < newY) {
				y = Math.min(y + Y_SPEED, newY);
			} else {
				y = Math.max(y - Y_SPEED, newY);
			}
		}
		if (x != newX) {
			if (x < newX) {
				x = Math.min(x + X_SPEED, newX);
			} else {
				x = Math.max(x - X_SPEED, newX);
			}
		}
		// The hop raises the drawing by jump pixels, one less each frame, so 8 frames after
		// selection it is back to 0.
		int y = this.y - jump;
		if (jump > 0) {
			jump--;
		}
		GdxGameFrame.drawTextureRegion(g2d, img_block[id], x, y, 1, false, false);
		if (isSelected) {
			GdxGameFrame.drawTextureRegion(g2d, img_block[BLOCK_SELECTED], x, y, 1, false, false);
		}
	}
	/**
	 * 点是否在该方块内
	 */
	public boolean touch(int px, int py) {
		// Uses the sliding position without the hop, and edges count as inside.
		return Assistant.insideRect(px, py, x, y, WIDTH, HEIGHT);
	}
	
	/**
	 * 设置/解除标记
	 */
	public void setMarked(boolean mark) {
		this.isMarked = mark;
	}
	
	/**
	 * 判断是否被标记
	 */
	public boolean isMarked() {
		return isMarked;
	}
	
	/**
	 * 设置/解除选中
	 */
	public void setSelected(boolean select) {
		// The hop starts only on the change from unselected to selected; selecting also marks the
		// block, and deselecting unmarks it.
		if (!isSelected && select) {
			jump = 8;
		}
		isSelected = select;
		isMarked = select;
	}
	
	/**
	 * 判断是否被选中
	 */
	public boolean isSelected() {
		return isSelected;
	}
	
	public static Block load(DataInputStream dis, int offsetY) throws IOException {
		// Reads id, column and row in the order save writes them; the pixel position is rebuilt
		// from the grid.
		return new Block(dis.readInt(), dis.readInt(), dis.readInt(), offsetY);
	}
	
	public void save(DataOutputStream dos) throws IOException {
		dos.writeInt(id);
		dos.writeInt(col);
		dos.writeInt(row);
	}
}
