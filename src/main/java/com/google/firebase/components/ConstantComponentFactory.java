/*
 * Wraps one fixed value as a component factory whose create ignores the container and returns that
 * same instance on every call.
 */
package com.google.firebase.components;

final class ConstantComponentFactory<T> implements ComponentFactory<T> {

  private final T value;

  private ConstantComponentFactory(T value) {
    this.value = value;
  }

  @Override
  public final T create(ComponentContainer container) {
    return value;
  }

  public static <T> ComponentFactory<T> of(final T value) {
    return new ConstantComponentFactory<>(value);
  }
}
