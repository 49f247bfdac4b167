// Stand-in for the game's text renderer (intermediary class_327); the stand-in draws no glyphs.
package net.minecraft;

public class class_327 {
}
