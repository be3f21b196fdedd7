/*
 * Command-line entry point that connects to a remote naming service, obtains the Util session
 * component and asks it to index entries. log4j is configured from the log4j.configuration system
 * property when the class loads, before main runs.
 */
package prisavia.util;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import prisavia.ejb.Util;
import prisavia.ejb.UtilHome;

import org.apache.log4j.PropertyConfigurator;

public class IndexGenerator
{	
	static
	{
		PropertyConfigurator.configure(System.getProperty("log4j.configuration"));	
	}

	public static void main(String[] args) throws Exception
	{
		String url = null;
		if(args.length == 0)
		{
			// With no argument, the naming service on the local host at port 1099 is used.
			url = "127.0.0.1:1099";
		}
		else
		{
			url = args[0];
		}

        System.out.println("PROVIDER_URL: "+ url);	

        IndexGenerator indexGenerator = new IndexGenerator();

        Util util = indexGenerator.getUtil(url);

        util.indexEntries();
    }

    private Util getUtil(String url)
        throws NamingException, CreateException, RemoteException
    {
        UtilHome home = null;
        Util remote = null;

        Properties props = new Properties();
        // Uses the JNP naming context factory with the given host:port as provider URL.
        props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        props.put(Context.PROVIDER_URL, url);

      	try
      	{
      		Context ctx = new InitialContext(props);
      		// PortableRemoteObject.narrow casts the looked-up stub to UtilHome in the way RMI-IIOP
      		// requires.
      		home = (UtilHome) PortableRemoteObject.narrow(ctx.lookup("ejb/Util"), UtilHome.class);
            remote = home.create();
        }
        catch (NamingException nex)
        {
            // Each failure prints its stack trace and is rethrown unchanged, so main ends with
            // that same exception.
            nex.printStackTrace();
            throw nex;
        }
        catch (CreateException cex)
        {
            cex.printStackTrace();
            throw cex;
        }
        catch (RemoteException rex)
        {
            rex.printStackTrace();
            throw rex;
        }

        return remote ;
    }
}
