// Stand-in for the host's App: a value of type A under the type constructor F.
package com.mojang.datafixers.kinds;

public interface App<F, A> {}
