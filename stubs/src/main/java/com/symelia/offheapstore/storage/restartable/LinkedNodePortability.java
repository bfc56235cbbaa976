// Stand-in for the off-heap store: a linked node as next, previous and lsn, then the value.
package com.symelia.offheapstore.storage.restartable;

import com.symelia.offheapstore.storage.portability.Portability;

import java.nio.ByteBuffer;

public class LinkedNodePortability<T> implements Portability<LinkedNode<T>> {

  public static final int HEADER = 24;

  private final Portability<? super T> valuePortability;

  public LinkedNodePortability(Portability<? super T> valuePortability) {
    this.valuePortability = valuePortability;
  }

  @Override
  public ByteBuffer encode(LinkedNode<T> node) {
    final ByteBuffer value = valuePortability.encode(node.getValue());
    return ByteBuffer.allocate(HEADER + value.remaining()).putLong(node.getNext()).putLong(node.getPrevious()).putLong(node.getLsn()).put(value).flip();
  }

  @SuppressWarnings("unchecked")
  @Override
  public LinkedNode<T> decode(ByteBuffer buffer) {
    final ByteBuffer node = buffer.slice();
    return new LinkedNode<T>((T) valuePortability.decode(node.duplicate().position(HEADER).slice()), node);
  }
}
