package at.grz.kernel;

/**
 * implemented by event objects that enable or disable something.<br/>
 * 
 */
public interface EnablingEventObject {
        /**
         * sets the enable status.<br/>
         *
         */
        public void setEnabled(boolean enableIt);

        /**
         * returns true if the target is enabled<br/>
         *
         */
        public boolean isEnabled();

}
