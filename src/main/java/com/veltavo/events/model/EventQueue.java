package com.veltavo.events.model;

import com.veltavo.models.interfaces.IDiscoveryEventQueue;

import java.util.ArrayList;

/**
 * Event queue for DiscoveryEvents
 * Allows 2 internal sets of Lists of DiscoveryEvents which one needs to be blocked while fetching from
 * and one of them can be filled with new events.
 */
public final class EventQueue implements IDiscoveryEventQueue
{
    private boolean _primaryQueueBlocked = false;

    private int _bundleLimit;
    private int _queueLimit;

    private ArrayList<DiscoveryEvent> _primaryQueue;
    private ArrayList<DiscoveryEvent> _secondaryQueue;

    /**
     *
     * @param bundleLimit maximum number of events held by the primary queue
     * @param queueLimit capacity of the secondary {@link ArrayList}<{@link DiscoveryEvent}>
     */
    public EventQueue(int bundleLimit, int queueLimit)
    {
        this._bundleLimit = bundleLimit;
        this._queueLimit = queueLimit;

        this._primaryQueue = new ArrayList<>(_bundleLimit);
        this._secondaryQueue = new ArrayList<>(_queueLimit);
    }

    @Override
    public final void add(DiscoveryEvent event)
    {
        if(event == null)
            return;

        if(_primaryQueue.size() < _bundleLimit && !_primaryQueueBlocked)
        {
            _primaryQueue.add(event);
        }
        else
        {
            // remove the oldest item on secondary list
            if(_secondaryQueue.size() == _queueLimit)
                _secondaryQueue.remove(0);

            _secondaryQueue.add(event);
        }
    }

    @Override
    public final void remove(DiscoveryEvent event)
    {
        if(event == null)
            return;

        if(_primaryQueue.contains(event))
            _primaryQueue.remove(event);
        else if(_secondaryQueue.contains(event))
            _secondaryQueue.remove(event);
    }

    @Override
    public final DiscoveryEvent get()
    {
        if(_secondaryQueue.isEmpty())
        {
            if(_primaryQueue.isEmpty())
                return null;

            // return _primaryQueue's last item
            return _primaryQueue.get(_primaryQueue.size() - 1);
        }
        else
        {
            // return _secondaryQueue's last item
            return _secondaryQueue.get(_secondaryQueue.size() - 1);
        }
    }

    @Override
    public final boolean contains(DiscoveryEvent event)
    {
        return _primaryQueue.contains(event) || _secondaryQueue.contains(event);
    }

    @Override
    public final void clear()
    {
        _primaryQueue.clear();
    }

    @Override
    public final void clearAll()
    {
        _primaryQueue.clear();
        _secondaryQueue.clear();
    }


    @Override
    public final int size()
    {
        return _primaryQueue.size() + _secondaryQueue.size();
    }

    /**
     * list getter method
     * moves up to _bundleLimit(maximum capacity of the _primaryQueue list) items to the _primaryQueue
     * items that do not fit stay on the _secondaryQueue
     *
     * @return an {@link ArrayList} of events as defined in the queue limits
     */
    @Override
    public final ArrayList<DiscoveryEvent> getList()
    {
        // only refill from the _secondaryQueue when primary is empty and not blocked
        if (!_primaryQueue.isEmpty() || _primaryQueueBlocked)
            return _primaryQueue;

        if (!_secondaryQueue.isEmpty())
        {
          // Moves the newest _bundleLimit events and leaves the older ones in secondary. Example:
          // limit 3 with a..e in secondary moves c, d, e and keeps a, b.
          if (_secondaryQueue.size() > _bundleLimit)
          {
            // move only the minimum requested
            int size = _secondaryQueue.size();
            _primaryQueue.addAll(_secondaryQueue.subList(size - _bundleLimit, size));

            // remove the items we have moved to _primaryQueue
            _secondaryQueue.removeAll(_primaryQueue);
          }
          else
              // move it all
              {
              _primaryQueue.addAll(_secondaryQueue);
              _secondaryQueue.clear();
          }
        }

        return _primaryQueue;

    }

    @Override
    public final void blockPrimaryQueue(boolean blocked)
    {
        this._primaryQueueBlocked = blocked;
    }

    @Override
    public final boolean isPrimaryQueueBlocked()
    {
        return this._primaryQueueBlocked;
    }
}
