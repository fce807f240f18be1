/*
 * Keeps one registry of encoder and decoder plugin descriptors and turns a protocol name, a full
 * format name, an input or output object, or a partner codec into a newly built encoder or
 * decoder. Lookups by protocol or by input scan a category list from its last entry to its first
 * and stop at the first descriptor that accepts the object, so entries nearer the end take
 * precedence. Each codec is made through the plugin class's public no-argument constructor and,
 * unless auto-connect is turned off, connected to the given object; a lookup miss or a reflection
 * failure yields null rather than an exception.
 */
package com.brasanix.vcore.serial.spi;

import com.brasanix.vcore.serial.IObjectDecoder;
import com.brasanix.vcore.serial.IObjectEncoder;
import com.brasanix.vcore.serial.SerialException;
import com.brasanix.vcore.util.plugin.DefaultRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class SerialRegistry extends DefaultRegistry {

  /**
   * Created eagerly when the class loads; the private constructor makes it the only instance.
   */
  private static final SerialRegistry coRegistry = new SerialRegistry();

  /** Returns the singleton for this registry. */
  public static SerialRegistry getRegistry() {
    return coRegistry;
  }

  /**
   * Declares the two descriptor categories this registry groups plugins into, decoder descriptors
   * and encoder descriptors.
   */
  private SerialRegistry() {
    super(new Class<?>[] { IDecoderDescriptor.class, IEncoderDescriptor.class });
  }

  /**
   * Matches the decoder's exact runtime class against decoder descriptors, so a subclass of a
   * registered decoder finds nothing, then builds the encoder whose descriptor has the same name;
   * that encoder is not connected. Returns null when no class matches.
   */
  public IObjectEncoder<?> getEncoder(final IObjectDecoder poDecoder) {
    final Class<?> loClass = poDecoder.getClass();
    for (final IPluginDescriptor loDescriptor : coPluginCategories.get(IDecoderDescriptor.class)) {
      if (loDescriptor.getPluginClass().equals(loClass)) {
        return getEncoder(loDescriptor.getName());
      }
    }
    return null;
  }

  public <T> IObjectEncoder<T> getEncoder(final String pSProtocol, final T poOutput)
    throws SerialException {
    return getEncoder(pSProtocol, poOutput, true);
  }

  /**
   * The cast to IObjectEncoder<T> is unchecked, so nothing confirms at runtime that the plugin
   * really writes to an object of type T.
   */
  @SuppressWarnings("unchecked")
  public <T> IObjectEncoder<T> getEncoder(final String pSProtocol, final T poOutput, final boolean pbAutoConnect)
    throws SerialException {
    final List<IPluginDescriptor> loDescriptors = coPluginCategories.get(IEncoderDescriptor.class);

    if (loDescriptors == null) {
      return null;
    }

    IEncoderDescriptor loDescriptor;
    // Walks from the last descriptor to the first; the protocol test ignores case, so a request
    // for "VCORE" matches a descriptor reporting "vcore", and the first such descriptor whose
    // canProcess accepts the output wins.
    for (int i = loDescriptors.size(); i-- > 0;) {
      loDescriptor = (IEncoderDescriptor) loDescriptors.get(i);
      if (!pSProtocol.equalsIgnoreCase(loDescriptor.getProtocol()) || !loDescriptor.canProcess(poOutput)) {
        continue;
      } else {
        // Any reflection failure returns null at once instead of trying an earlier descriptor,
        // while a SerialException thrown by connect reaches the caller.
        try {
          final IObjectEncoder<T> loEncoder =
            (IObjectEncoder<T>) loDescriptor
              .getPluginClass().getConstructor().newInstance();
          if (pbAutoConnect) {
            loEncoder.connect(poOutput);
          }

          return loEncoder;
        } catch (NoSuchMethodException leNotFound) {
          return null;
        } catch (InvocationTargetException leInst) {
          return null;
        } catch (InstantiationException leInst) {
          return null;
        } catch (IllegalAccessException leAccess) {
          return null;
        }
      }
    }

    return null;
  }

  /**
   * Looks up the encoder descriptor registered under the full format name and returns a new,
   * unconnected instance, or null.
   */
  public IObjectEncoder<?> getEncoder(final String pSFullFormat) {
    final IEncoderDescriptor loDescriptor = getDescriptorByName(IEncoderDescriptor.class, pSFullFormat);

    if (loDescriptor == null) {
      return null;
    } else {
      try {
        return (IObjectEncoder<?>) loDescriptor.getPluginClass().getConstructor().newInstance();
      } catch (NoSuchMethodException leNotFound) {
        return null;
      } catch (InvocationTargetException leInst) {
        return null;
      } catch (InstantiationException leInst) {
        return null;
      } catch (IllegalAccessException leAccess) {
        return null;
      }
    }
  }

  /**
   * Mirrors the decoder-to-encoder lookup: exact class match among encoder descriptors, then a
   * decoder built from the descriptor with the same name.
   */
  public IObjectDecoder getDecoder(final IObjectEncoder<?> poEncoder) {
    final Class<?> loClass = poEncoder.getClass();
    for (final IPluginDescriptor loDescriptor : coPluginCategories.get(IEncoderDescriptor.class)) {
      if (loDescriptor.getPluginClass().equals(loClass)) {
        return getDecoder(loDescriptor.getName());
      }
    }
    return null;
  }

  public IObjectDecoder getDecoder(final String pSFullFormat) {
    final IDecoderDescriptor loDescriptor = getDescriptorByName(IDecoderDescriptor.class, pSFullFormat);

    if (loDescriptor == null) {
      return null;
    } else {
      try {
        return (IObjectDecoder) loDescriptor.getPluginClass().getConstructor().newInstance();
      } catch (NoSuchMethodException leNotFound) {
        return null;
      } catch (InvocationTargetException leInst) {
        return null;
      } catch (InstantiationException leInst) {
        return null;
      } catch (IllegalAccessException leAccess) {
        return null;
      }
    }
  }

  public IObjectDecoder getDecoder(final String pSProtocol, final Object poInput)
    throws SerialException {
    return getDecoder(pSProtocol, poInput, true);
  }

  public IObjectDecoder getDecoder(final String pSProtocol, Object poInput, final boolean pbAutoConnect)
    throws SerialException {
    final List<IPluginDescriptor> loDescriptors = coPluginCategories.get(IDecoderDescriptor.class);

    if (loDescriptors == null) {
      return null;
    }

    // A stream without mark support is wrapped in a BufferedInputStream unless its class is
    // exactly PushbackInputStream, so subclasses are wrapped too; the wrapper is what descriptors
    // test and what the decoder connects to, and bytes it buffers ahead are no longer available
    // from the original stream.
    if (poInput instanceof InputStream) {
      final InputStream loStream = (InputStream) poInput;
      if (!loStream.markSupported() && loStream.getClass() != PushbackInputStream.class) {
        poInput = new BufferedInputStream(loStream);
      }
    }

    IDecoderDescriptor loDescriptor;
    // Same last-to-first scan as for encoders, filtered by protocol and by whether the descriptor
    // accepts the possibly wrapped input.
    for (int i = loDescriptors.size(); i-- > 0;) {
      loDescriptor = (IDecoderDescriptor) loDescriptors.get(i);
      if (!pSProtocol.equalsIgnoreCase(loDescriptor.getProtocol()) || !loDescriptor.canProcess(poInput)) {
        continue;
      } else {
        try {
          final IObjectDecoder loDecoder =
            (IObjectDecoder) loDescriptor.getPluginClass().getConstructor().newInstance();
          if (pbAutoConnect) {
            loDecoder.connect(poInput);
          }
          return loDecoder;
        } catch (NoSuchMethodException leNotFound) {
          return null;
        } catch (InvocationTargetException leInst) {
          return null;
        } catch (InstantiationException leInst) {
          return null;
        } catch (IllegalAccessException leAccess) {
          return null;
        }
      }
    }

    return null;
  }

  public IObjectDecoder getDecoder(final Object poInput)
    throws SerialException {
    return getDecoder(poInput, true);
  }

  /**
   * Chooses a decoder by the input alone, with no protocol filter, so the accepting descriptor
   * nearest the end of the list wins whatever its protocol.
   */
  public IObjectDecoder getDecoder(Object poInput, final boolean pbAutoConnect)
    throws SerialException {
    final List<IPluginDescriptor> loDescriptors = coPluginCategories.get(IDecoderDescriptor.class);

    if (loDescriptors == null) {
      return null;
    }

    // Same wrapping as in the protocol-based lookup, done before any descriptor inspects the
    // input.
    if (poInput instanceof InputStream) {
      final InputStream loStream = (InputStream) poInput;
      if (!loStream.markSupported() && loStream.getClass() != PushbackInputStream.class) {
        poInput = new BufferedInputStream(loStream);
      }
    }

    IDecoderDescriptor loDescriptor;
    for (int i = loDescriptors.size(); i-- > 0;) {
      loDescriptor = (IDecoderDescriptor) loDescriptors.get(i);
      if (!loDescriptor.canProcess(poInput)) {
        continue;
      } else {
        try {
          final IObjectDecoder loDecoder =
            (IObjectDecoder) loDescriptor.getPluginClass().getConstructor().newInstance();
          if (pbAutoConnect) {
            loDecoder.connect(poInput);
          }
          return loDecoder;
        } catch (NoSuchMethodException leNotFound) {
          return null;
        } catch (InvocationTargetException leInst) {
          return null;
        } catch (InstantiationException leInst) {
          return null;
        } catch (IllegalAccessException leAccess) {
          return null;
        }
      }
    }

    return null;
  }

}
