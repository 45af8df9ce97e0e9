package bravarix;
public class LookAndFeel {}
