package com.lorlator.appl.tincan.converter;

import com.google.common.base.Function;

/**
 * Base of the converters from the Tincan JSON model to the xAPI model: a conversion that fails is
 * reported as a {@link ConversionException} naming the converter.
 */
abstract class Converter<F, T> implements Function<F, T> {

  final TincanConverter owner;

  protected Converter(TincanConverter owner) {
    this.owner = owner;
  }

  protected abstract T convert(F input);

  @Override
  public final T apply(F input) {
    try {
      return convert(input);
    } catch (ConversionException x) {
      throw x;
    } catch (RuntimeException x) {
      // Any other runtime failure, e.g. a NullPointerException, is wrapped with this converter's
      // name.
      throw new ConversionException(this, x.getMessage(), x);
    }
  }
}
