package net.minecraft;

/** Stand-in for Minecraft's command registry access (class_7157), handed to command registration. */
public class class_7157 {
}
