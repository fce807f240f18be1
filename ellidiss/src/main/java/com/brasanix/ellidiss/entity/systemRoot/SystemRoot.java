/*
 * Root of the entity tree, with its id and name fixed to "root". It starts, stops and processes
 * properties by forwarding each call to its children, and tracks its own active flag. Its SAX
 * handler turns every entity element into a child, created from the plugin registry by type and
 * parsed by the child's own handler. The child is then added and registered with the
 * VirtualMachine, which rejects duplicate names. Property elements become properties of the root.
 */
package com.brasanix.ellidiss.entity.systemRoot;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SystemRoot extends Entity implements IInternalData {
  public SystemRoot(final IPluginDescriptor poDescriptor) {
    super(poDescriptor);
    cSId = "root";
    cSName = "root";
  }

  @Override
  public SystemRoot clone() {
    // Le noeud racine n'est pas clonable !!!
    return null;
  }

  @Override
  public IRenderableObject createRenderable() {
    // Supplies the text rendering that shows the root's name, type, state and tick.
    return new RenderableSystemRoot(this);
  }

  @Override
  public void start() {
    for (final IEntity loEntity : coChildren)
      loEntity.start();

    // The active flag is set only after every child has started.
    cbActive = true;
  }

  @Override
  public void stop() {
    for (final IEntity loEntity : coChildren)
      loEntity.stop();

    // The active flag is cleared only after every child has stopped.
    cbActive = false;
  }

  // Récupere les propriétés des entités filles
  @Override
  public void processProperties() throws NumberFormatException, SAXException {
    // Only the children process their properties; properties stored on the root itself are not
    // processed here.
    for (final IEntity loEntity : coChildren) {

      loEntity.processProperties();
    }
  }

  @Override
  public ChainedHandler fromXML() {
    return new SystemRootHandler();
  }

  protected class SystemRootHandler extends Entity.EntityHandler {
    /**
     * Child created for the latest entity element; overwritten for each new one.
     */
    private IEntity coEntity;

    protected SystemRootHandler() {
      super();
    }

    @Override
    public void startElement(final String pSUri, final String pSLocalName, final String pSName,
      final Attributes poAttributes) throws SAXException, NumberFormatException {
      if ("property".equals(pSName)) {
        final String lSName = poAttributes.getValue("name");
        final String lSValue = poAttributes.getValue("value");
        // Empty names or values are skipped; a missing attribute (null) still passes.
        if (!"".equals(lSName) && !"".equals(lSValue)) {
          SystemRoot.this.addProperty(lSName, lSValue);
        }
      }

      if ("entity".equals(pSName)) {
        final String lSType = poAttributes.getValue("type");

        // Only a missing type is rejected here; an empty type goes on to the registry lookup.
        if (lSType == null)
          throw new SAXException("'entity' node : " + "Attribute 'type' required.");

        coEntity =
          PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
        if (coEntity == null)
          throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");

        // The child's handler takes over parsing from this element.
        startSubParse(coEntity.fromXML(), pSUri, pSLocalName, pSName, poAttributes);

        // The child is added before registration, so a duplicate is already a child when the
        // exception is thrown.
        SystemRoot.this.addEntity(coEntity);

        if (!VirtualMachine.getInstance().register(coEntity))
          throw new SAXException("SystemRootHandler : '" + coEntity.getName() + "' already exists.");
      }
    }

    @Override
    public void endElement(final String pSUri, final String pSLocalName, final String pSName)
      throws SAXException {
      if ("entity".equals(pSName)) {
        // Terminate the node

        endDocument();
      }
    }

    @Override
    protected void endOfSubParse(final ChainedHandler pPoSubHandler) throws SAXException {

    }
  }
}
