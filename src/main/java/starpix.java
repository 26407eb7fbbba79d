/*
 * A Processing sketch that plays an audio file while drawing a pixelated star field. Each frame it
 * adds a white star at the centre and a pale-yellow star at the mouse, then moves and draws the
 * stars, pixelates the frame and blacks out the edges. setup must run before draw, because it
 * creates the star arrays. Each star array is a ring of maxStars slots indexed by counter.
 * pixelate, pixelPulse and correctBorder share blockSize, noCrashX and noCrashY.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import processing.core.PApplet;

public class starpix extends PApplet {
	Minim minim;
	AudioPlayer music;
	int blockSize = 6;
	int rectColor;
	int noCrashX;
	int noCrashY;
	float angle;
	float x;
	float y;
	float direction;
	int counter;
	boolean firstRun = false;
	Star[] starsW;
	Star[] starsY;
	int maxStars = 600;

	public void setup() {
		size(640, 480);

		frameRate(60);
		noStroke();
		noCursor();

		starsW = new Star[maxStars];
		starsY = new Star[maxStars];

		// These are the leftover pixels that do not fill a whole block, for example 640 % 6 = 4.
		// pixelate skips this strip so that its blocks stay inside the pixel array.
		noCrashX = width % blockSize;
		noCrashY = height % blockSize;

		// Musique
		minim = new Minim(this);
		music = minim.loadFile("moto.mp3", 2048);
		music.play();
	}

	// Fills each block with the colour of its top-left pixel
	public void pixelate() {
		loadPixels();
		for (int y = 0; y < height - noCrashY; y += blockSize) {
			for (int x = 0; x < width - noCrashX; x += blockSize) {
				rectColor = pixels[y * width + x];

				for (int row = 0; row < blockSize; row++) {
					for (int col = 0; col < blockSize; col++) {
						pixels[y * width + col * width + (x + row)] = rectColor;
					}
				}
			}
		}
		updatePixels();
	}

	public void draw() {
		background(0);
		angle += 0.01f;

		starsW[counter] = new Star(width / 2, height / 2, random(360), 1.2f, color(255));
		starsY[counter] = new Star(mouseX, mouseY, random(360), 1, color(255, 255, 200));

		// Until counter first wraps, the slots above counter are still null, so only the lower
		// slots are updated.
		if (!firstRun) {
			for (int p = 0; p < counter; p++) {
				starsW[p].move();
				starsW[p].display();
				starsY[p].move();
				starsY[p].display();
			}
		} else {
			for (int p = 0; p < maxStars; p++) {
				starsW[p].move();
				starsW[p].display();
				starsY[p].move();
				starsY[p].display();
			}
		}

		pixelate();
		pixelPulse(angle, 8, 2);
		correctBorder();

		counter++;
		if (counter > maxStars - 1) {
			counter = 0;
			firstRun = true;
		}
	}

	public void pixelPulse(float _angle, int _blockSizeRef, float _amp) {
		// The block size swings between 6 and 10: with angle near 1.57, 8 + 2 * 1 gives 10.
		blockSize = parseInt(_blockSizeRef + sin(_angle) * _amp);
		// The guard keeps the modulo from dividing by zero.
		if (blockSize != 0) {
			noCrashX = width % blockSize;
			noCrashY = height % blockSize;
		}
	}

	public void correctBorder() {
		fill(0, 0, 0);
		// These rectangles cover the right and bottom strips that pixelate left unblocked.
		rect(width - noCrashX, 0, noCrashX, height);
		rect(0, height - noCrashY, width, noCrashY);
	}

	class Star {
		float x, y;
		float direction;
		float speed;
		int couleur;

		Star(float x_, float y_, float dir_, float speed_, int couleur_) {
			x = x_;
			y = y_;
			direction = dir_;
			speed = speed_;
			couleur = couleur_;
		}

		public void display() {
			fill(couleur);
			noStroke();
			rect(x, y, 10, 10);
		}

		public void move() {
			// direction comes from random(360), and cos and sin read it as radians.
			x += cos(direction) * speed;
			y += sin(direction) * speed;
		}
	}

	@Override
	public void stop() {
		music.close();
		minim.stop();
		super.stop();
	}

	static public void main(String[] passedArgs) {
		PApplet.main(new String[] { "--bgcolor=#F0F0F0", "starpix" });
	}
}
