/*
 * Plays an MP3 through Minim and drives all animation from the song's playback position in
 * milliseconds, not from frame count. Each frame, draw passes that position first to drawPixel,
 * which blurs whatever is already on the canvas, then to drawDemo, which paints orbiting circles
 * on top. No call clears the canvas after the first cue, so each frame builds on the last. The
 * times array holds the cue points both methods test, so it must stay ascending. Keys seek, pause,
 * or print the position, which helps when choosing cues by ear.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import processing.core.PApplet;

public class demo extends PApplet {
	int CANVAS_WIDTH = 960;
	int CANVAS_HEIGHT = 540;
	float ASPECT_RATIO = (float)CANVAS_WIDTH / CANVAS_HEIGHT;
	int SONG_SKIP_MILLISECONDS = 2000;
	/**
	 * Cue points in milliseconds; all comparisons are strict, so a frame landing exactly on a cue
	 * gets neither side's branch.
	 */
	int[] times = new int[]{3000, 10000, 20000, 30000, 42000, 50000, 60000, 70000, 80000, 90000};
	
	Minim minim;
	AudioPlayer song;

	public void setupAudio() {
		minim = new Minim(this);
		song = minim.loadFile("Sample_Artist_-_Intro_chiante.mp3");
		// Playback starts here, so the position clock runs from setup onward.
		song.play();
	}
	  
	public void setup() {
		size(CANVAS_WIDTH, CANVAS_HEIGHT, P2D);
		frameRate(60);
		setupAudio();
	}

	public void drawCircle(int x, int y, int diameter, int fill, int stroke) {
		fill(fill);
		stroke(stroke);
		ellipse(x, y, diameter, diameter);
	}

	public void drawDemo(int time) {
		// One radian per second, so one orbit takes about 6.3 s.
		float phase = 0.001f*time;
		if (time < times[0]) {
			// Diameter falls from 1200 at time 0 to 200 at 2500 ms and reaches 0 at times[0].
			drawCircle(floor(0.5f*CANVAS_WIDTH), floor(0.5f*CANVAS_HEIGHT), floor(0.4f*(times[0] - time)), color(0), color(0));
		}
		if (times[0] < time && time < times[6]) {
			// Grows 5 px per second after times[0] up to a cap of 40 at 11000 ms, and shrinks at
			// the same rate to 0 at times[6].
			int r1 = min(min(40, floor(0.005f*(time-times[0]))), floor(0.005f*(times[6]-time)));
			// Integer division gives a cap of 180, reached 18 s after times[0].
			float rad = min(CANVAS_HEIGHT/3, 0.01f*(time - times[0]));
			drawCircle(floor(sin(phase)*rad + 0.5f*CANVAS_WIDTH), floor(cos(phase)*rad + 0.5f*CANVAS_HEIGHT), r1, color(0), color(0));
		}
		if (times[1] < time && time < times[6]) {
			int r2 = min(min(20, floor(0.002f*(time-times[1]))), floor(0.002f*(times[6]-time)));
			float rad = min(CANVAS_HEIGHT/3, 0.01f*(time - times[0]));
			float rad2 = min(CANVAS_HEIGHT/6, 0.005f*(time - times[1]));
			// The satellite circles six times faster around the black circle's centre; its negated
			// cosine makes it turn the opposite way.
			drawCircle(floor(sin(phase)*rad + sin(6*phase)*rad2 + 0.5f*CANVAS_WIDTH), floor(cos(phase)*rad - cos(6*phase)*rad2 + 0.5f*CANVAS_HEIGHT), r2, color(255,0,0), color(255,0,0));
		}
		if (times[2] < time && time < times[6]) {
			int r3 = min(min(20, floor(0.002f*(time-times[2]))), floor(0.002f*(times[6]-time)));
			float rad = min(CANVAS_HEIGHT/3, 0.01f*(time - times[0]));
			// Scaling one base radius by 1.3 and 0.7 makes elliptical paths; green and blue swap
			// which axis is long and are a quarter turn apart.
			float rad2 = 1.3f * min(CANVAS_HEIGHT/6, 0.005f*(time - times[2]));
			float rad3 = 0.7f * min(CANVAS_HEIGHT/6, 0.005f*(time - times[2]));
			int x1 = floor(sin(phase)*rad + sin(6*phase+HALF_PI)*rad2 + 0.5f*CANVAS_WIDTH);
			int y1 = floor(cos(phase)*rad - cos(6*phase+HALF_PI)*rad3 + 0.5f*CANVAS_HEIGHT);
			int x2 = floor(sin(phase)*rad - sin(6*phase)*rad3 + 0.5f*CANVAS_WIDTH);
			int y2 = floor(cos(phase)*rad + cos(6*phase)*rad2 + 0.5f*CANVAS_HEIGHT);
			drawCircle(x1, y1, r3, color(0,255,0), color(0,255,0));
			drawCircle(x2, y2, r3, color(0,0,255), color(0,0,255));
		}
	}

	public void drawPixel(int time) {
		if (time < times[0]) {
			// Grey fill each frame gives the shrinking disc a fresh background until the first
			// cue.
			fill(125); 
			rect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
		}
		if (times[0] < time && time < times[9]) {
			// Both filters work in place on this one array, so the second sees the first's output,
			// and each pixel reads left and upper neighbours already rewritten this pass.
			loadPixels();
			if (times[0] < time && time < times[7]) {
				// averages the packed color ints directly, giving a glitchy smear
				for (int y = 0; y < CANVAS_HEIGHT; y++) {
					for (int x = 0; x < CANVAS_WIDTH; x++) {
						int pix = y*CANVAS_WIDTH + x;
						int w = CANVAS_WIDTH;
						if (x > 1 && y > 1 && y < CANVAS_HEIGHT -1 && x < CANVAS_WIDTH -1){
							pixels[pix] = (pixels[pix-1] + pixels[pix] + pixels[pix+1] +
										   pixels[pix-w] + pixels[pix+w])/5;
						}
					}
				}
			}
			
			if (times[4] < time && time < times[8]) {
				for (int y = 0; y < CANVAS_HEIGHT; y++) {
					for (int x = 0; x < CANVAS_WIDTH; x++) {
						int pix = y*CANVAS_WIDTH + x;
						int w = CANVAS_WIDTH;
						float m = 5;
						// Weighted blur per channel: centre weight 5, each neighbour 1, divided by
						// 9, so a red centre of 200 with black neighbours becomes about 111. Edge
						// pixels use three neighbours over 8; corners match no branch and stay
						// unchanged.
						if (x > 0 && y > 0 && y < CANVAS_HEIGHT -1 && x < CANVAS_WIDTH -1){
							float r = (red(pixels[pix-1]) + m*red(pixels[pix]) + red(pixels[pix+1]) +
										   red(pixels[pix-w]) + red(pixels[pix+w])) / (4 + m);
							float b = (blue(pixels[pix-1]) + m*blue(pixels[pix]) + blue(pixels[pix+1]) +
										   blue(pixels[pix-w]) + blue(pixels[pix+w])) / (4 + m);
							float g = (green(pixels[pix-1]) + m*green(pixels[pix]) + green(pixels[pix+1]) +
										   green(pixels[pix-w]) + green(pixels[pix+w])) / (4 + m);
							pixels[pix] = color(r, g, b);
						}
						if (x == 0 && y > 0 && y < CANVAS_HEIGHT -1){
							float r = (m*red(pixels[pix]) + red(pixels[pix+1]) + 
										   red(pixels[pix-w]) + red(pixels[pix+w])) / (3+m);
							float b = (m*blue(pixels[pix]) + blue(pixels[pix+1]) + 
										   blue(pixels[pix-w]) + blue(pixels[pix+w])) / (3+m);
							float g = (m*green(pixels[pix]) + green(pixels[pix+1]) + 
										   green(pixels[pix-w]) + green(pixels[pix+w])) / (3+m);
							pixels[pix] = color(r, g, b);
						}
						if (y == 0 && x > 0 && x < CANVAS_WIDTH- 1){
							float r = (m*red(pixels[pix]) + red(pixels[pix+1]) + red(pixels[pix-1]) +
										   red(pixels[pix+w])) / (3+m);
							float b = (m*blue(pixels[pix]) + blue(pixels[pix+1]) + blue(pixels[pix-1]) +
										   blue(pixels[pix+w])) / (3+m);
							float g = (m*green(pixels[pix]) + green(pixels[pix+1]) + green(pixels[pix-1]) +
										   green(pixels[pix+w])) / (3+m);
							pixels[pix] = color(r, g, b);
						}
						if (x == CANVAS_WIDTH - 1 && y > 0 && y < CANVAS_HEIGHT -1){
							float r = (m*red(pixels[pix]) + red(pixels[pix-1]) +
										   red(pixels[pix-w]) + red(pixels[pix+w])) / (3+m);
							float b = (m*blue(pixels[pix]) + blue(pixels[pix-1]) +
										   blue(pixels[pix-w]) + blue(pixels[pix+w])) / (3+m);
							float g = (m*green(pixels[pix]) + green(pixels[pix-1]) +
										   green(pixels[pix-w]) + green(pixels[pix+w])) / (3+m);
							pixels[pix] = color(r, g, b);
						}
						if (y == CANVAS_HEIGHT -1 && x > 0 && x < CANVAS_WIDTH -1){
							float r = (m*red(pixels[pix]) + red(pixels[pix+1]) + red(pixels[pix-1]) +
										   red(pixels[pix-w])) / (3+m);
							float b = (m*blue(pixels[pix]) + blue(pixels[pix+1]) + blue(pixels[pix-1]) +
										   blue(pixels[pix-w])) / (3+m);
							float g = (m*green(pixels[pix]) + green(pixels[pix+1]) + green(pixels[pix-1]) +
										   green(pixels[pix-w])) / (3+m);
							pixels[pix] = color(r, g, b);
						}
					}
				}
			}
			updatePixels();
		}
	}//pixelstuff
	public void draw() {
		// Because visuals derive only from position, pausing freezes them and seeking jumps them.
		drawPixel(song.position());
		drawDemo(song.position());
		
	}

	public void keyPressed() {
		if (key == CODED) {
		     if (keyCode == LEFT) {
		     	 song.skip(-SONG_SKIP_MILLISECONDS);
		     } else if (keyCode == RIGHT) {
		       song.skip(SONG_SKIP_MILLISECONDS);
		     }
		  } else {
		  	if (key == ' ') {
				if (song.isPlaying()) {
					song.pause();
				} else {
					song.play();
				}
			} else if (key == '\n') {
				// Prints the position followed by a comma, ready to paste into times.
				print(song.position() + ", ");
			}
		  }
	}

  static public void main(String[] args) {
    // Arguments after the sketch name are passed to the sketch, not to PApplet.
    String[] defaultArgs = {
        "--full-screen",
        "--bgcolor=#666666",
        "--hide-stop",
        "demo",
    };
    if (args != null) {
      PApplet.main(concat(defaultArgs, args));
    } else {
      PApplet.main(defaultArgs);
    }
  }
}
