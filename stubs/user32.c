/* Stand-in for the clipboard calls of Windows' user32, over the X clipboard through xclip. */
#include <stdio.h>
#include <stdlib.h>

#define CF_DIB 8

static unsigned char *bmp;
static int opened;

int IsClipboardFormatAvailable(unsigned format) {
	return format == CF_DIB
		&& system("xclip -selection clipboard -o -t TARGETS 2>/dev/null | grep -qx image/bmp") == 0;
}

int OpenClipboard(int owner) {
	return opened = 1;
}

int CloseClipboard(void) {
	opened = 0;
	return 1;
}

/* Reads the clipboard's image/bmp; the DIB follows its 14-byte file header */
void *GetClipboardData(unsigned format) {
	FILE *in;
	long size = 0, got = 1;
	free(bmp);
	bmp = NULL;
	if (!opened || format != CF_DIB)
		return 0;
	in = popen("xclip -selection clipboard -o -t image/bmp 2>/dev/null", "r");
	while (got > 0) {
		bmp = realloc(bmp, size + 65536);
		size += got = fread(bmp + size, 1, 65536, in);
	}
	pclose(in);
	return size > 14 ? bmp : NULL;
}

void *GlobalLock(void *handle) {
	return handle ? (char *)handle + 14 : NULL;
}
