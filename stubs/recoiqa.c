/* Stand-in for the RecoIQA library: plain measures of an uncompressed 24- or 32-bit DIB. */
#include <stdlib.h>
#include <string.h>

/* The names of a list's entry: a run's rectangle */
#define RECTANGLE "Left", "Top", "Right", "Bottom"

void *GlobalLock(void *handle);

static const char *names[140] = {
	[1] = "Too narrow", "Too short", "Low horizontal resolution", "Low vertical resolution",
	"Too dark", "Too light", "Low contrast", "Blank", "Too much ink", "No top margin",
	"No bottom margin", "No left margin", "No right margin", "Horizontal streaks",
	"Vertical streaks", "Little content",
	[100] = "Width", "Height", "Bits per pixel", "Horizontal dpi", "Vertical dpi", "Mean gray",
	"Darkest gray", "Lightest gray", "Contrast", "Dark pixels per mille", "Top margin",
	"Bottom margin", "Left margin", "Right margin", "Horizontal streaks", RECTANGLE, "Vertical streaks", RECTANGLE,
	"Horizontal blank bands", RECTANGLE, "Vertical blank bands", RECTANGLE, "Streak rows", "Streak columns",
	"Blank rows", "Blank columns", "Darkest row", "Darkest column"
};
/* The measures, and the rectangles of the lists counted at 114, 119, 124 and 129 */
static int session, width, height, value[140], *list[4];

static int le(unsigned char *p) {
	return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24;
}

int IQA_Init(const char *User, const char *Password) {
	return session = !strcmp(User, "demo") && !strcmp(Password, "demo");
}

void IQA_Done(int Session) {
	session = 0;
}

/* Counts at id the runs of marked rows, or columns when vertical */
static void runs(int *marked, int n, int id, int vertical) {
	int i, first, *r = list[(id - 114) / 5] = realloc(list[(id - 114) / 5], 4 * n * sizeof(int));
	for (i = 0; i < n; i++)
		if (marked[i]) {
			for (first = i; i + 1 < n && marked[i + 1]; i++)
				;
			r[0] = vertical ? first : 0;
			r[1] = vertical ? 0 : first;
			r[2] = vertical ? i : width - 1;
			r[3] = vertical ? height - 1 : i;
			r += 4;
			value[id]++;
		}
}

/* Measures the rows, or the columns when vertical, of the gray image */
static void lines(int *gray, int vertical) {
	int n = vertical ? width : height, length = vertical ? height : width;
	int i, k, g, sum, dark, least = -1, blank[n], streak[n];
	for (i = 0; i < n; i++) {
		for (sum = dark = k = 0; k < length; k++) {
			g = vertical ? gray[k * width + i] : gray[i * width + k];
			sum += g;
			dark += g < 128;
		}
		blank[i] = !dark;
		streak[i] = sum < 64 * length;
		value[134 + vertical] += streak[i];
		value[136 + vertical] += blank[i];
		if (least < 0 || sum < least)
			value[138 + vertical] = i, least = sum;
	}
	runs(streak, n, 114 + 5 * vertical, vertical);
	runs(blank, n, 124 + 5 * vertical, vertical);
	for (i = 0; i < n && blank[i]; i++)
		value[110 + 2 * vertical]++;
	for (i = n - 1; i >= 0 && blank[i]; i--)
		value[111 + 2 * vertical]++;
}

int IQA_Execute(int Session, void *hBitmap, int FormatNumber, const char *Options) {
	unsigned char *dib = GlobalLock(hBitmap), *p;
	int bits, stride, x, y, g, dark = 0, *gray, *v = value;
	long total = 0;
	memset(value, 0, sizeof value);
	if (!Session || Session != session || !dib)
		return -1;
	width = le(dib + 4);
	height = abs(le(dib + 8));
	bits = dib[14] | dib[15] << 8;
	if (le(dib + 16) || (bits != 24 && bits != 32) || width <= 0 || height <= 0)
		return -1;
	stride = (width * bits + 31) / 32 * 4;
	gray = malloc(width * height * sizeof(int));
	v[106] = 255;
	for (y = 0; y < height; y++)
		for (x = 0; x < width; x++) {
			/* Bottom-up unless the height is negative; the pixels follow the header and colour table */
			p = dib + le(dib) + 4 * le(dib + 32) + (le(dib + 8) < 0 ? y : height - 1 - y) * stride + x * bits / 8;
			gray[y * width + x] = g = (299 * p[2] + 587 * p[1] + 114 * p[0]) / 1000;
			total += g;
			dark += g < 128;
			v[106] = g < v[106] ? g : v[106];
			v[107] = g > v[107] ? g : v[107];
		}
	v[100] = width;
	v[101] = height;
	v[102] = bits;
	v[103] = le(dib + 24) * 254 / 10000;
	v[104] = le(dib + 28) * 254 / 10000;
	v[105] = total / width / height;
	v[108] = v[107] - v[106];
	v[109] = dark * 1000L / width / height;
	lines(gray, 0);
	lines(gray, 1);
	free(gray);
	v[1] = width < 100;
	v[2] = height < 100;
	v[3] = v[103] < 150;
	v[4] = v[104] < 150;
	v[5] = v[105] < 64;
	v[6] = v[105] > 224;
	v[7] = v[108] < 128;
	v[8] = !dark;
	v[9] = v[109] > 400;
	for (x = 10; x <= 13; x++)
		v[x] = !v[100 + x];
	v[14] = v[114] > 0;
	v[15] = v[119] > 0;
	v[16] = v[109] < 5;
	return 0;
}

int IQA_GetMeasure(int Session, int MeasureId, int Counter) {
	int side = (MeasureId - 114) % 5;
	if (MeasureId > 114 && MeasureId < 134 && side)
		return Counter < value[MeasureId - side]
			? list[(MeasureId - 114) / 5][4 * Counter + side - 1] : 0;
	return value[MeasureId];
}

int IQA_GetMeasureName(int Session, int MeasureId, int Counter, char *MeasureName) {
	strcpy(MeasureName, names[MeasureId] ? names[MeasureId] : "");
	return 0;
}
