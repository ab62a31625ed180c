package unnamed;

import com.vallezo.Util.StackTrace;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

/**
 * Reads entries out of package file data: loads the client key,
 * unscrambles encrypted entries and inflates compressed ones.
 */
public class SourceHandler
{
  /** Loads the key stored under the given alias from the client keystore */
  public static Key loadKey(String storeAlias) throws IOException, 
                                                     NoSuchAlgorithmException,
                                                     StreamCorruptedException,
                                                     ClassNotFoundException
  {
      Key key = null;

      try
      {
          String keystorefile = System.getProperty("vallezo.root") + File.separator + "Vallezo.clientks";
          KeyBuilder kbld = new KeyBuilder();
          KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
          keystore.load(new FileInputStream(keystorefile), kbld.buildKey());
          key = keystore.getKey(storeAlias, kbld.buildKey());
      }
      catch (Exception e)
      {
          System.out.println("class TjrSrcHandler getKey KeyException");
          StackTrace.print(e);
      }

      return key;
  }

  /**
   * Extracts the entry described by the given spec from the package data,
   * unscrambles it if it is marked as encrypted and inflates it.
   */
  public byte[] decryptEntry(byte[] srcData, Key key, EntrySpec entry, String fileName)
  {
    try
    {
        if(entry.encrypted == 1 && key == null) return null;

        if(entry.encrypted == 1 && fileName.equalsIgnoreCase("Bind.Msg"))
        {
              byte[] decryptedData = new byte[entry.length];
              System.arraycopy(srcData, entry.offset, decryptedData, 0, entry.length);
              //invert every 9th byte
              for(int jj = 9; jj < decryptedData.length; jj += 9)
              {
                decryptedData[jj] ^= 0xFFFFFFFF;
              }
              //then xor every 10th byte with the byte before it
              for (int ii = 10; ii < decryptedData.length; ii+=10)
              {
                decryptedData[ii] ^= decryptedData[ii - 1];
              }

              return inflate(decryptedData, entry);

        }
        else if(entry.encrypted == 1)
        {
          //encrypted
          byte[] decryptedData = new byte[entry.length];
          System.arraycopy(srcData, entry.offset, decryptedData, 0, entry.length);
          //invert every 5th byte
          for(int jj = 5; jj < decryptedData.length; jj += 5)
          {
            decryptedData[jj] ^= 0xFFFFFFFF;
          }
          //every 13th byte becomes its inverse xored with the byte before it
          for (int ii = 13; ii < decryptedData.length; ii+=13)
          {
            decryptedData[ii] = (byte)(~decryptedData[ii] ^ decryptedData[ii - 1]);
          }

          return inflate(decryptedData, entry);
        }
        else
        { // not encrypted
          byte[] rawData = new byte[entry.length];
          System.arraycopy(srcData, entry.offset, rawData, 0, entry.length);

          return inflate(rawData, entry);
        }
      }
      catch(Exception e)
      {
        System.out.println("TjrSrcHandler: decryptFile Exception");
        StackTrace.print(e);
      }

      return null;
  }

  /**
   * Decompresses the given data if the spec gives a compressed length,
   * using the spec's uncompressed length as the size of the result
   */
   
  public byte[] inflate(byte[] fileData, EntrySpec entry)throws Exception
   {   
     //uncompress data if necessary
     if(entry.compressedLength > 0)
     {
       byte[] realData = new byte[entry.uncompressedLength];

       ByteArrayInputStream compressedStream = new ByteArrayInputStream(fileData);

       GZIPInputStream zipInput = new GZIPInputStream(compressedStream,entry.compressedLength);

       //if this read call is prematurely aborted it wont all be in the buffer
       //need to do this until they are, and data that ends sooner is an error
       for (int offset = 0, read; offset < realData.length; offset += read)
         if ((read = zipInput.read(realData,offset, realData.length - offset)) < 0)
           throw new EOFException(entry.name + " inflates to " + offset + " of " + realData.length + " bytes");

       zipInput.close();
         
       return realData;
     }
     else
       return fileData;
   
  }
  
  
  
//*****************************************************
//return unsigned value
public static int toUnsigned(byte value) { return value & 0xFF; }
  
//*****************************************************
//Converts 4 bytes to integer value
public static int bytesToInt(byte[] value)
{ 
  int buf = 0;
	buf += toUnsigned(value[3]) << 24;
	buf += toUnsigned(value[2]) << 16;
	buf += toUnsigned(value[1]) << 8;
	buf += toUnsigned(value[0]);
	return buf; 
}
  
  
  //*****************************************************
   /**
    * Extracts the SpecData found at the end of the given file data
    */
    public static byte[] extractSpecData (byte[] srcData)
    {
        try
        {
             byte[] lengthBytes = new byte[4];

             System.arraycopy(srcData,srcData.length - 4,lengthBytes, 0, lengthBytes.length);

             int specDataLength =  bytesToInt(lengthBytes);

             byte[] specData = new byte[specDataLength];

             //Array Copy!
             //the arguments are source_data,offset_in_my_data,destination_array,offset_in_specdata,number_elements 2_copy
             System.arraycopy(srcData,srcData.length - (specDataLength+4),specData, 0, specData.length);

             return specData;
        }
        catch(Exception e)
        {
          System.out.println("TjrSrcHandler: getSpecDataLength Exception");
        }

        return null;
    }
}
