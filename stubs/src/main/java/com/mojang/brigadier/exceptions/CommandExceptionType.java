// Stand-in for the host's CommandExceptionType: a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {}
