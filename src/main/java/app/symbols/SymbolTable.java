/*
 * Each glyph's array index is its aspect type code, so reordering changes which glyph an aspect
 * shows.
 */
package app.symbols;

/**
 * Glyphs of the major aspects, by aspect type: conjunction, opposition, trine, square, sextile.
 */
public final class SymbolTable {
    public static final String[] symbols = {"\u260C", "\u260D", "\u25B3", "\u25A1", "\u26B9"};
}
