// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandExceptionType (the host is not served here).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
