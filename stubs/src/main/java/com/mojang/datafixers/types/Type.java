// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type (the library is not served here).
package com.mojang.datafixers.types;

// Only named as BlockEntityType's data-fixer type, which the mod passes as null.
public abstract class Type<A> {
}
