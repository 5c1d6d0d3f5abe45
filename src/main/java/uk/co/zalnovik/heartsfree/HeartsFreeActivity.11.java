package uk.co.zalnovik.heartsfree;

import android.util.Log;
import java.io.IOException;
import java.io.InputStream;

import uk.co.zalnovik.aifbase.AIFBase;

public class HeartsFreeActivity extends AIFBase
{
   private int mAppState;


   /**
    * Read all the stats from a stream.
    *
    * @param stream       The stream holding the stats data.
    * @param invalidate   If set, reject the data when the version or any results are out of range.
    */
   @Override
   public boolean loadStatsFromStream(InputStream stream, boolean invalidate)
   {

      // A null stream counts as success: nothing is read, nothing changes and true is returned.
      if (stream != null)
      {
         try
         {
            // Read the version byte first, it decides how the rest is loaded.
            //
            byte[] intBytes = new byte[4];
            byte[] longBytes = new byte[8];
            byte[] versionByte = new byte[1];
            // An empty stream fails here before any stats are touched.
            if (stream.read(versionByte) != 1) return false;
            // Java bytes are signed, so stored values 128 to 255 arrive negative and fail this
            // check. Without invalidate, any version byte is accepted and the loading continues.
            if (invalidate && ((versionByte[0] < 0) || (versionByte[0] > 3))) return false;


            // Read all the level stats.
            //
            for (int r=0;r<15;r=r+1)
            {
               // Fields are read strictly in sequence with no tags, so this order is the stored
               // layout. Reordering, adding or removing a read changes how every later byte is
               // interpreted. When a read returns fewer than 4 bytes, the field keeps its previous
               // value.
               if (stream.read(intBytes) == 4) mStatsPerLevel_legacy[r].mWins = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerLevel_legacy[r].mDraws = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerLevel_legacy[r].mLosses = byteArrayToInt(intBytes);
               if (invalidate)
               {
                  // Only wins, draws and losses are checked, each against the range 0 to 100000.
                  // On rejection, entries already read in this call keep their new values, so a
                  // false result can leave the stats partly loaded.
                  if ((mStatsPerLevel_legacy[r].mWins < 0) || (mStatsPerLevel_legacy[r].mDraws < 0) || (mStatsPerLevel_legacy[r].mLosses < 0) ||
                   (mStatsPerLevel_legacy[r].mWins > 100000) || (mStatsPerLevel_legacy[r].mDraws > 100000) || (mStatsPerLevel_legacy[r].mLosses > 100000))
                  {
                     return false;
                  }
               }
            }

            // Read all the character stats.
            // The version of the data set will determine how many characters there are.
            //
            int characterCount = versionByte[0] > 1 ? 18 : 15;
            // Versions 2 and 3 hold 18 characters, while versions 0 and 1 hold 15. A negative
            // version, possible only without invalidate, also gives 15. For example, version 3
            // reads 18 times 12 = 216 bytes here.
            for (int r=0;r<characterCount;r=r+1)
            {
               if (stream.read(intBytes) == 4) mStatsPerCharacter_legacy[r].mWins = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerCharacter_legacy[r].mDraws = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mStatsPerCharacter_legacy[r].mLosses = byteArrayToInt(intBytes);
               if (invalidate)
               {
                  if ((mStatsPerCharacter_legacy[r].mWins < 0) || (mStatsPerCharacter_legacy[r].mDraws < 0) || (mStatsPerCharacter_legacy[r].mLosses < 0) ||
                   (mStatsPerCharacter_legacy[r].mWins > 100000) || (mStatsPerCharacter_legacy[r].mDraws > 100000) || (mStatsPerCharacter_legacy[r].mLosses > 100000))
                  {
                     return false;
                  }
               }
            }

            // Version 3 and above of the Stats data.
            //
            if (versionByte[0] >= 3)
            {
               // Read all the level stats.
               //
               for (int r=0;r<15;r=r+1)
               {
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mLosses = byteArrayToInt(intBytes);
                  // The weighted points share is the only 8 byte field in each record. It sits
                  // fourth, between losses and hands.
                  if (stream.read(longBytes) == 8) mStatsPerLevel[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mHands = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mHands_JoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[0] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[1] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[2] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mPositions[3] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mQoS = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mJoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerLevel[r].mMoons = byteArrayToInt(intBytes);
                  // As with the legacy records, only wins, draws and losses are range-checked.
                  // Points, hands, positions, queens, jacks and moons load unchecked. The session
                  // block that follows has no range check at all.
                  if (invalidate)
                  {
                     if ((mStatsPerLevel[r].mWins < 0) || (mStatsPerLevel[r].mDraws < 0) || (mStatsPerLevel[r].mLosses < 0) ||
                      (mStatsPerLevel[r].mWins > 100000) || (mStatsPerLevel[r].mDraws > 100000) || (mStatsPerLevel[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }

               // Read the session stats.
               //
               if (stream.read(intBytes) == 4) mUserStats_session.mWins = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mDraws = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mLosses = byteArrayToInt(intBytes);
               if (stream.read(longBytes) == 8) mUserStats_session.mPointsShareWeighted = byteArrayToLong(longBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mHands = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mHands_JoD = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[0] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[1] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[2] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mPositions[3] = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mQoS = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mJoD = byteArrayToInt(intBytes);
               if (stream.read(intBytes) == 4) mUserStats_session.mMoons = byteArrayToInt(intBytes);

               // Read the overall stats for every character.
               //
               for (int r=0;r<18;r=r+1)
               {
                  // Each version 3 record is 4 + 4 + 4 + 8 + 9 × 4 = 56 bytes, and this loop
                  // always reads 18 of them, whatever characterCount was above.
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mLosses = byteArrayToInt(intBytes);
                  if (stream.read(longBytes) == 8) mStatsPerCharacter_all[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mHands = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mHands_JoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[0] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[1] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[2] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mPositions[3] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mQoS = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mJoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_all[r].mMoons = byteArrayToInt(intBytes);
                  if (invalidate)
                  {
                     if ((mStatsPerCharacter_all[r].mWins < 0) || (mStatsPerCharacter_all[r].mDraws < 0) || (mStatsPerCharacter_all[r].mLosses < 0) ||
                      (mStatsPerCharacter_all[r].mWins > 100000) || (mStatsPerCharacter_all[r].mDraws > 100000) || (mStatsPerCharacter_all[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }

               // Read the session stats for every character.
               //
               for (int r=0;r<18;r=r+1)
               {
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mLosses = byteArrayToInt(intBytes);
                  if (stream.read(longBytes) == 8) mStatsPerCharacter_session[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mHands = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mHands_JoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[0] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[1] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[2] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mPositions[3] = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mQoS = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mJoD = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsPerCharacter_session[r].mMoons = byteArrayToInt(intBytes);
                  if (invalidate)
                  {
                     if ((mStatsPerCharacter_session[r].mWins < 0) || (mStatsPerCharacter_session[r].mDraws < 0) || (mStatsPerCharacter_session[r].mLosses < 0) ||
                      (mStatsPerCharacter_session[r].mWins > 100000) || (mStatsPerCharacter_session[r].mDraws > 100000) || (mStatsPerCharacter_session[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }

               // Read the stats against each character.
               //
               for (int r=0;r<18;r=r+1)
               {
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mWins = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mDraws = byteArrayToInt(intBytes);
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mLosses = byteArrayToInt(intBytes);
                  // This record has a different layout from the per-character ones: two 8 byte
                  // values, difference first, then hands. That makes it 4 + 4 + 4 + 8 + 8 + 4 = 32
                  // bytes.
                  if (stream.read(longBytes) == 8) mStatsAgainstCharacter[r].mPointsShareWeighted_Difference = byteArrayToLong(longBytes);
                  if (stream.read(longBytes) == 8) mStatsAgainstCharacter[r].mPointsShareWeighted = byteArrayToLong(longBytes);
                  if (stream.read(intBytes) == 4) mStatsAgainstCharacter[r].mHands = byteArrayToInt(intBytes);
                  if (invalidate)
                  {
                     if ((mStatsAgainstCharacter[r].mWins < 0) || (mStatsAgainstCharacter[r].mDraws < 0) || (mStatsAgainstCharacter[r].mLosses < 0) ||
                      (mStatsAgainstCharacter[r].mWins > 100000) || (mStatsAgainstCharacter[r].mDraws > 100000) || (mStatsAgainstCharacter[r].mLosses > 100000))
                     {
                        return false;
                     }
                  }
               }
            }

            // In all other versions just zero everything.
            //
            else
            {
               // Zero all the level stats.
               //
               for (int r=0;r<15;r=r+1) mStatsPerLevel[r] = new StatsForLevel();

               // Zero the user session stats.
               //
               mUserStats_session = new StatsForLevel();

               // Zero all the character stats.
               //
               for (int r=0;r<18;r=r+1)
               {
                  // Older versions carry no data for these arrays, so each entry gets a fresh
                  // zeroed object. The legacy arrays keep the values just read.
                  mStatsPerCharacter_all[r] = new StatsForCharacter();
                  mStatsPerCharacter_session[r] = new StatsForCharacter();
               }

               // Zero all the stats against individual characters.
               //
               for (int r=0;r<18;r=r+1)
               {
                  mStatsAgainstCharacter[r] = new StatsAgainstCharacter();
               }
            }

            // Update the page content if now on the stats page (app state 9).
            //
            stream.close();
            // The refresh and save happen only on the successful path, after the stream is closed,
            // and only while the stats page is showing.
            if (mAppState == 9) { refreshStatsScreen();  saveEverything(true); }
         }
         catch (IOException e)
         {
            // Values read before the failure stay in place. The caller sees only false.
            Log.e("AIFACTORYLOG", "loadStatsFromStream IOException", e);
            return false;
         }
      }

      // All done.
      return true;
   }

   // Stats for a difficulty level or for the user's session.
   //
   public static class StatsForLevel
   {
      // Summary results for the game.
      //
      public int mWins;
      public int mDraws;
      public int mLosses;

      // Points, hands and finishing positions.
      //
      public long mPointsShareWeighted;
      public int mHands;
      public int mHands_JoD;
      public int[] mPositions;

      // Moons, queens of spades and jacks of diamonds.
      //
      public int mMoons;
      public int mQoS;
      public int mJoD;

      /**
       * Allocating a new instance is how the loader zeroes an entry. mPositions always has 4
       * slots, matching indices 0 to 3 in the loader.
       */
      StatsForLevel()
      {
         mWins = 0;
         mDraws = 0;
         mLosses = 0;
         mPointsShareWeighted = 0;
         mHands = 0;
         mHands_JoD = 0;
         mPositions = new int[4];
         mMoons = 0;
         mQoS = 0;
         mJoD = 0;
      }
   }



   // Statistics for a particular character.
   //
   public static class StatsForCharacter
   {
      // Summary results for the game.
      //
      public int mWins;
      public int mDraws;
      public int mLosses;

      // Points, hands and finishing positions.
      //
      public long mPointsShareWeighted;
      public int mHands;
      public int mHands_JoD;
      public int[] mPositions;

      // Moons, queens of spades and jacks of diamonds.
      //
      public int mMoons;
      public int mQoS;
      public int mJoD;

      /**
       * This has the same fields and zeroed state as StatsForLevel, including the 4 slot
       * mPositions array. The loader replaces entries with new instances to zero them.
       */
      StatsForCharacter()
      {
         mWins = 0;
         mDraws = 0;
         mLosses = 0;
         mPointsShareWeighted = 0;
         mHands = 0;
         mHands_JoD = 0;
         mPositions = new int[4];
         mMoons = 0;
         mQoS = 0;
         mJoD = 0;

      }
   }



   // Statistics against a particular character.
   //
   public static class StatsAgainstCharacter
   {
      // Summary results for the game.
      //
      public int mWins;
      public int mDraws;
      public int mLosses;

      // The difference between the players share of available points and the opponent.
      //
      public long mPointsShareWeighted_Difference;
      public long mPointsShareWeighted;

      // Number of hands played.
      //
      public int mHands;

      /**
       * Both 8 byte points values start at zero. The loader fills them in the order difference
       * first, then share.
       */
      StatsAgainstCharacter()
      {
         // Summary results for the game.
         //
         mWins = 0;
         mDraws = 0;
         mLosses = 0;

         // The difference between the players share of available points and the opponent.
         //
         mPointsShareWeighted_Difference = 0;
         mPointsShareWeighted = 0;

         // Number of hands played.
         //
         mHands = 0;
      }
   }



   // Legacy structure.
   //
   public static class StatsForLevel_Legacy
   {
      // Summary results for the game.
      //
      public int mWins;
      public int mDraws;
      public int mLosses;

      /**
       * Only wins, draws and losses exist here. These are the fields both legacy loops read and
       * range-check.
       */
      StatsForLevel_Legacy()
      {
         mWins = 0;
         mDraws = 0;
         mLosses = 0;
      }
   }


   ///////////////////////////////////////////////////////////////////////////////
   // STATS
   ///////////////////////////////////////////////////////////////////////////////

   //
   // Stats :: LEGACY LEVEL AND CHARACTER SUMMARY
   //
   private final StatsForLevel_Legacy[] mStatsPerLevel_legacy;
   /**
    * The loader indexes this array up to 18 entries for version 2 and above, and the level array
    * up to 15. The arrays must be at least that long and have every slot filled.
    */
   private final StatsForLevel_Legacy[] mStatsPerCharacter_legacy;


   //
   // Stats :: LEVEL SUMMARY
   //
   private final StatsForLevel[] mStatsPerLevel;

   
   //
   // Stats :: CHARACTER SUMMARY
   //
   private final StatsAgainstCharacter[] mStatsAgainstCharacter;
   /**
    * The loader always indexes all three character arrays from 0 to 17. For versions below 3, it
    * replaces their slots with zeroed objects rather than clearing fields in place.
    */
   private final StatsForCharacter[] mStatsPerCharacter_session;
   private final StatsForCharacter[] mStatsPerCharacter_all;
   
   //
   // Stats :: USER SUMMARY
   //
   private StatsForLevel mUserStats_session;

}
