// Stand-in for Play Core's task executor type (obfuscated x8.m_2).
package x8;

import java.util.concurrent.Executor;

public interface m_2 extends Executor {
}
