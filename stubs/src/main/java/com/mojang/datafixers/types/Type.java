// Stand-in for the host's Type: a data-fixer type description (only passed around, as null, here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
