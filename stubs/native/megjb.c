/* Stand-in for the native library megjb that CmgameApplication loads at process start: the
 * library itself can't be had here and no Java code calls into it, so it is empty. */
